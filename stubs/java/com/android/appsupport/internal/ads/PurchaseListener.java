// Stand-in for the ad library's (com.android.appsupport) purchase result callback.
package com.android.appsupport.internal.ads;

public interface PurchaseListener {
    void onPurchaseSuccess(String idTrans, String id);

    void onPurchaseFailed();
}
