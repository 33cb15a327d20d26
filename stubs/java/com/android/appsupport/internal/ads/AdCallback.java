// Stand-in for the ad library's (com.android.appsupport) callback run once an ad flow is over.
package com.android.appsupport.internal.ads;

public interface AdCallback {
    void onFinished();
}
