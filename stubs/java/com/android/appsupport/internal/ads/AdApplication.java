// Stand-in for the ad library's (com.android.appsupport) application class: no ad SDK is set up.
package com.android.appsupport.internal.ads;

import android.app.Application;

public class AdApplication extends Application {
}
