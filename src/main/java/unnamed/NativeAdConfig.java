/*
 * Holds layout resource ids per ad network plus a background, filled through chained setters;
 * unset fields stay 0. Subclasses add their own fields and pass themselves as T, like
 * FixedHeightAdConfig, so setters from this class and from the subclass chain in any order.
 */
package unnamed;

/**
 * Layouts and background for a native ad, one per ad network. T is the concrete config, so every
 * setter returns it for chaining.
 */
public class NativeAdConfig<T extends NativeAdConfig<T>> {
    private int admobAppInstallLayout;
    private int admobContentLayout;
    private int unifiedLayout;
    private int fanNativeBannerLayout;
    private int inmobiLayout;
    private int mopubLayout;
    private int mopubSecondaryLayout;
    private int startAppLayout;
    private int appnextLayout;
    private int background;

    /**
     * The unchecked cast matches only while T is the runtime class of this object, which a
     * subclass declared as X extends NativeAdConfig<X> ensures; otherwise the caller gets a
     * ClassCastException where it uses the returned value.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setAdmobAppInstallLayout(int layout) {
        admobAppInstallLayout = layout;
        return self();
    }

    public T setAdmobContentLayout(int layout) {
        admobContentLayout = layout;
        return self();
    }

    public T setUnifiedLayout(int layout) {
        unifiedLayout = layout;
        return self();
    }

    public T setFanNativeBannerLayout(int layout) {
        fanNativeBannerLayout = layout;
        return self();
    }

    public T setInmobiLayout(int layout) {
        inmobiLayout = layout;
        return self();
    }

    public T setMopubLayout(int layout) {
        mopubLayout = layout;
        return self();
    }

    public T setMopubSecondaryLayout(int layout) {
        mopubSecondaryLayout = layout;
        return self();
    }

    public T setStartAppLayout(int layout) {
        startAppLayout = layout;
        return self();
    }

    public T setAppnextLayout(int layout) {
        appnextLayout = layout;
        return self();
    }

    public T setBackground(int background) {
        this.background = background;
        return self();
    }
}
