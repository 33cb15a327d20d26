/*
 * Adds a pixel height to the shared ad layouts; ViewUtils.applyAdStyle reads it and ignores values
 * of 0 or less.
 */
package unnamed;

/**
 * A native ad config whose ad view has a fixed height in pixels; 0 means not set.
 */
public class FixedHeightAdConfig extends NativeAdConfig<FixedHeightAdConfig> {
    private int height;

    public FixedHeightAdConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getHeight() {
        return height;
    }
}
