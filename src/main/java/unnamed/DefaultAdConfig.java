package unnamed;

/**
 * Passes itself as NativeAdConfig's type argument and declares no members.
 */
public class DefaultAdConfig extends NativeAdConfig<DefaultAdConfig> {
}
