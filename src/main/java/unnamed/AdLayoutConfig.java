/*
 * Passes itself as NativeAdConfig's type argument and declares no members.
 */
package unnamed;

public class AdLayoutConfig extends NativeAdConfig<AdLayoutConfig> {
}
