// Stand-in for the ad library's (com.android.appsupport) premium offer callback.
package com.android.appsupport.internal.ads;

public interface OfferListener {
    void onResult(String url, String userAgent);

    void onShown();
}
