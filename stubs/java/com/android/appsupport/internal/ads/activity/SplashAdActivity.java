// Stand-in for the ad library's (com.android.appsupport) splash activity. No ad network is set up
// and no splash ad is shown: the listener hears at once that the ad was closed.
package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.appsupport.internal.ads.AdListener;
import com.android.appsupport.internal.ads.AdNetwork;

import java.util.Collections;
import java.util.List;

public class SplashAdActivity extends AdActivity {

    protected final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAds();
    }

    protected void setupAds() {
        // no ad network to set up
    }

    /**
     * The networks the splash would set up; none by default.
     */
    protected List<AdNetwork> getAdNetworks() {
        return Collections.emptyList();
    }

    protected void showMediationInterstitial(AdListener listener, List<AdNetwork> networks) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

}
