/*
 * Stores a single int background per slot, set through a chaining setter.
 */
package unnamed;

/**
 * Options for an ad slot; withBackground returns this for chaining.
 */
public class AdOptions {
    private int background;

    public AdOptions withBackground(int background) {
        this.background = background;
        return this;
    }
}
