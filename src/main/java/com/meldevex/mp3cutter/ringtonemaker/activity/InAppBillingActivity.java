/*
 * Gives AdActivity subclasses three helpers: a premium purchase, a notice that premium is active,
 * and a get_premium analytics event. The outcome of a purchase goes to the PurchaseListener. A
 * non-null transaction id stores premium in PremiumPrefs before onPurchaseSuccess runs, so the
 * listener already finds the flag set.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.android.appsupport.internal.ads.PurchaseListener;
import com.android.appsupport.internal.ads.activity.AdActivity;
import com.anjlab.android.iab.v3.c;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldevex.mp3cutter.ringtonemaker.R;

import unnamed.PremiumPrefs;

/**
 * Buys premium through the billing library. A paid purchase is recorded in PremiumPrefs.
 */
public class InAppBillingActivity extends AdActivity {

    private static final String PREMIUM_PRODUCT_ID = "premium";

    /**
     * The billing library sells one premium product, so subscription does not change what is
     * bought.
     */
    protected void purchasePremium(boolean subscription, PurchaseListener listener) {
        // A null transaction id counts as failure, and nothing is stored then.
        String transactionId = c.purchase(this, PREMIUM_PRODUCT_ID);
        if (transactionId != null) {
            PremiumPrefs.setPremium(this, true);
            listener.onPurchaseSuccess(transactionId, PREMIUM_PRODUCT_ID);
        } else {
            listener.onPurchaseFailed();
        }
    }

    protected void showPremiumDialog(DialogInterface.OnDismissListener listener) {
        // Shows one OK button; the dismiss listener runs however the dialog closes, by the button
        // or otherwise.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_premium)
                .setMessage(R.string.dialog_message_premium_active)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .setOnDismissListener(listener)
                .show();
    }

    /**
     * Logs a get-premium analytics event: test is true for a request, false once premium is got.
     */
    protected void testPostGetPremium(boolean test) {
        // The single boolean parameter is named "test" and sent with the "get_premium" event to
        // Firebase Analytics.
        Bundle params = new Bundle();
        params.putBoolean("test", test);
        FirebaseAnalytics.getInstance(this).logEvent("get_premium", params);
    }

}
