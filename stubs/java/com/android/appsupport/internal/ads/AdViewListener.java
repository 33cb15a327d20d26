// Stand-in for the ad library's (com.android.appsupport) callback that hands an ad slot to the app.
package com.android.appsupport.internal.ads;

import android.view.ViewGroup;

public interface AdViewListener {
    void onShowAd(ViewGroup view, String tag);
}
