// Stand-in for the ad library's (com.android.appsupport) base activity. No ad is ever loaded or
// shown: every call lets the app go on at once, as after an ad that was closed or failed to load.
package com.android.appsupport.internal.ads.activity;

import android.support.v7.app.AppCompatActivity;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdCloseListener;
import com.android.appsupport.internal.ads.AdCompleteListener;
import com.android.appsupport.internal.ads.AdFailListener;
import com.android.appsupport.internal.ads.AdViewListener;
import com.android.appsupport.internal.ads.OfferListener;

import unnamed.AdLayoutConfig;
import unnamed.AdOptions;
import unnamed.AppUtils;
import unnamed.NativeAdConfig;

public class AdActivity extends AppCompatActivity {

    protected void initAds() {
        // no ad network to start
    }

    protected void destroyAds() {
        // no ad to release
    }

    protected boolean shouldShowAd(int range, int chance) {
        return false;
    }

    protected int getAdChance(int range, int chance) {
        return 0;
    }

    /*INTERSTITIALS: the continuation runs at once*/

    protected void showInterstitialAd(AdCallback callback, int chance) {
        if (callback != null) {
            callback.onFinished();
        }
    }

    protected void showInterstitialAd(AdCompleteListener listener, boolean show) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Takes an AdListener as well, which is an AdCloseListener.
     */
    protected void showInterstitial(AdCloseListener listener, boolean show) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    protected void showAdThen(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    protected void showBackAd(AdCallback callback) {
        if (callback != null) {
            callback.onFinished();
        }
        finish();
    }

    /**
     * code names the exit ad, which is never shown; the screen finishes at once.
     */
    protected void exitWithAd(int code) {
        finish();
    }

    /*AD SLOTS: the container goes to the listener, so the app's house promo fills it*/

    protected void showLargeNativeAd(int containerId, AdOptions options, AdViewListener listener) {
        showInSlot(containerId, listener);
    }

    protected void loadLargeAd(int containerId, AdOptions options, AdViewListener listener) {
        showInSlot(containerId, listener);
    }

    protected void loadAd(int containerId, AdOptions options, AdViewListener listener) {
        showInSlot(containerId, listener);
    }

    protected void loadTinyAd(int containerId, AdOptions options, AdViewListener listener) {
        showInSlot(containerId, listener);
    }

    protected void showBannerAd(int containerId, AdOptions options, AdViewListener listener) {
        showInSlot(containerId, listener);
    }

    protected void showAdView(int containerId, AdOptions options, AdViewListener listener) {
        showInSlot(containerId, listener);
    }

    protected void showCustomNativeAd(int containerId, AdLayoutConfig config, AdViewListener listener) {
        showInSlot(containerId, listener);
    }

    /**
     * The tag names the ad network that filled the slot: none here, so it is null.
     */
    private void showInSlot(int containerId, AdViewListener listener) {
        if (listener != null) {
            listener.onShowAd(findViewById(containerId), null);
        }
    }

    protected void setupNativeAd(int containerId, NativeAdConfig<?> config, AdFailListener listener) {
        if (listener != null) {
            listener.onAdFailed(findViewById(containerId), "No ad network");
        }
    }

    /**
     * No premium offer is shown, so the listener is never called.
     */
    protected void showPremiumOffer(boolean force, OfferListener listener) {
        // nothing to show
    }

    protected void openLink(String url) {
        AppUtils.openUrl(this, url);
    }

}
