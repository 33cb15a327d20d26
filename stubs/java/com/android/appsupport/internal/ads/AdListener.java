// Stand-in for the ad library's (com.android.appsupport) interstitial listener.
package com.android.appsupport.internal.ads;

public interface AdListener extends AdCloseListener {
    void onAdDisplayed();
}
