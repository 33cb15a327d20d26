/*
 * Holds the parsed app section as a mutable bean with a getter and setter per value. Nothing is
 * validated: numbers default to 0, flags to false and texts to null until set.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

/**
 * The "app" section of the config: update dialog, request and promo timing, premium offer.
 */
public class UpdateConfig {
    /**
     * Held in an int, so the largest TTL is Integer.MAX_VALUE ms, about 24.8 days.
     */
    private int ttl;
    /**
     * As an int of milliseconds, the longest interval is also about 24.8 days; 0 leaves no gap
     * required.
     */
    private int interval;
    private boolean forced;
    /**
     * Compared with the app's own version code; the default 0 never exceeds a real version code.
     */
    private int level;
    private String packageName;
    /**
     * Title, message and link are texts for the update dialog; any of them may be null when the
     * config left them out.
     */
    private String title;
    private String message;
    private String link;
    /**
     * A long, unlike the int timings, because it is compared with an install's last update time
     * rather than used as a gap.
     */
    private long minUpdateTime;
    /**
     * False by default, so the offer stays off unless the config turns it on.
     */
    private boolean premiumOfferEnabled;

    /**
     * Request TTL in ms.
     */
    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    /**
     * Minimum time in ms between two promo or update dialogs.
     */
    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * The version code offered by the update; above the app's own it asks for an update.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The premium offer goes only to installs last updated before this time.
     */
    public long getMinUpdateTime() {
        return minUpdateTime;
    }

    public void setMinUpdateTime(long minUpdateTime) {
        this.minUpdateTime = minUpdateTime;
    }

    public boolean isPremiumOfferEnabled() {
        return premiumOfferEnabled;
    }

    public void setPremiumOfferEnabled(boolean premiumOfferEnabled) {
        this.premiumOfferEnabled = premiumOfferEnabled;
    }
}
