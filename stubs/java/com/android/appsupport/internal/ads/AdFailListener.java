// Stand-in for the ad library's (com.android.appsupport) native ad failure callback.
package com.android.appsupport.internal.ads;

import android.view.ViewGroup;

public interface AdFailListener {
    void onAdFailed(ViewGroup adContainer, String msg);
}
