// Stand-in for the ad library's (com.android.appsupport) constants; the privacy policy address
// names no real host.
package com.android.appsupport.internal.ads;

public class AppConstants {
    public static final int EXIT_AD_CODE = 1;
    public static final String PRIVACY_POLICY_URL = "http://localhost/privacy-policy";
}
