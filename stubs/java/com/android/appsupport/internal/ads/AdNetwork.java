// Stand-in for the ad library's (com.android.appsupport) list of ad networks.
package com.android.appsupport.internal.ads;

public enum AdNetwork {
    ADM, FAN, MAD
}
