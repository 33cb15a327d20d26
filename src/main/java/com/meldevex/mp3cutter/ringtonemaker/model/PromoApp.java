/*
 * Holds one promoted app as immutable values fixed at construction. The constructor's parameter
 * names differ from the getters: sponsored becomes the publisher, cover the image URL, url the
 * store URL and pkg the package name.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

/**
 * A promoted app from the config or the promo list. Only promo_view carries an enable flag; the
 * others are always active.
 */
public class PromoApp {
    private final boolean active;
    private final String iconUrl;
    private final String title;
    private final String publisher;
    private final String body;
    private final String imageUrl;
    private final String storeUrl;
    private final String packageName;

    /**
     * Delegates with active set to true, so every app built this way reports isActive as true.
     */
    public PromoApp(String icon, String title, String sponsored, String body, String cover, String url, String pkg) {
        this(true, icon, title, sponsored, body, cover, url, pkg);
    }

    /**
     * Stores each argument unchanged; null texts stay null and are not replaced by defaults.
     */
    public PromoApp(boolean enable, String icon, String title, String sponsored, String body, String cover,
                    String url, String pkg) {
        this.active = enable;
        this.iconUrl = icon;
        this.title = title;
        this.publisher = sponsored;
        this.body = body;
        this.imageUrl = cover;
        this.storeUrl = url;
        this.packageName = pkg;
    }

    public boolean isActive() {
        return active;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
