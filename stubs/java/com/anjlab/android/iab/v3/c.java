// Stand-in for the anjlab in-app billing library (com.anjlab.android.iab.v3, class c as the app
// calls it): the billing service is there, and every purchase answers unpaid. Only a test's own
// call of setPaidForTestsOnly makes purchases answer paid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class c {

    private static String testTransactionId;

    /**
     * Whether the billing service is available.
     */
    public static boolean a(Context context) {
        return true;
    }

    /**
     * Buys productId. Returns the purchase's transaction id, or null when it is not paid.
     */
    public static String purchase(Activity activity, String productId) {
        return testTransactionId;
    }

    /**
     * FOR TESTS ONLY: every later purchase answers paid with this transaction id, or unpaid again
     * for null. Nothing in the app or the launcher calls it.
     */
    public static void setPaidForTestsOnly(String transactionId) {
        testTransactionId = transactionId;
    }

}
