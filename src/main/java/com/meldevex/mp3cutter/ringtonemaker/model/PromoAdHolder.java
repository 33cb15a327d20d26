/*
 * Carries the four parts of one parsed config as a plain mutable holder with a getter and setter
 * per part. Nothing is validated, and a part that was never set reads back as null, so each
 * getter's result must be tested before use.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

/**
 * The parsed app config: the update settings and the promos for the ad slots, the start and the
 * exit.
 */
public class PromoAdHolder {
    private UpdateConfig updateConfig;
    private PromoApp promoApp;
    private PromoApp startPromo;
    private PromoApp exitPromo;

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
    }

    public PromoApp getPromoApp() {
        return promoApp;
    }

    public void setPromoApp(PromoApp promoApp) {
        this.promoApp = promoApp;
    }

    public PromoApp getStartPromo() {
        return startPromo;
    }

    public void setStartPromo(PromoApp startPromo) {
        this.startPromo = startPromo;
    }

    public PromoApp getExitPromo() {
        return exitPromo;
    }

    public void setExitPromo(PromoApp exitPromo) {
        this.exitPromo = exitPromo;
    }
}
