// Stand-in for the ad library's (com.android.appsupport) interstitial close callback.
package com.android.appsupport.internal.ads;

public interface AdCloseListener {
    void onAdClosed();
}
