/*
 * Application entry point. On startup it clears premium status for installs that did not come from
 * the Play Store installer package, sets the AppState flags for rewarded ads and billing, then
 * starts Crashlytics and the native setup. Each stage is wrapped so that a failure cannot stop the
 * app from starting, and the memory and terminate callbacks likewise swallow any Throwable from
 * the superclass.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import com.android.appsupport.internal.ads.AdApplication;
import com.anjlab.android.iab.v3.c;
import com.meldevex.mp3cutter.ringtonemaker.model.AppState;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import unnamed.AppUtils;
import unnamed.ConfigPrefs;
import unnamed.PremiumPrefs;
import unnamed.StringUtils;

public class MyApplication extends AdApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            String installer = AppUtils.getInstaller(this, getPackageName());
            if (!StringUtils.isEqual(installer, "com.android.vending")) {
                PremiumPrefs.setPremium(this, false);
            }
            AppState.rewardedAvailable = ConfigPrefs.getBoolean(this, "REWARDED_AVAILABLE", true);
            // Billing is available only for a non-premium user and only when c.a returns true.
            AppState.billingAvailable = !PremiumPrefs.isPremium(this) && c.a(this);
        } catch (Throwable throwable) {
            // If anything above throws, rewarded ads are assumed available and billing is turned
            // off.
            AppState.rewardedAvailable = true;
            AppState.billingAvailable = false;
        }

        try {
            Fabric.with(this, new Crashlytics());
            // Runs in the same try block as Fabric, so a Fabric failure skips the native setup.
            NativeLoader.native_setup(this);
        } catch (Throwable throwable) {
            // Ignore
        }
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            super.onTrimMemory(level);
        } catch (Throwable throwable) {
            // Ignore
        }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
        } catch (Throwable throwable) {
            // Ignore
        }
    }

    @Override
    public void onTerminate() {
        try {
            super.onTerminate();
        } catch (Throwable throwable) {
            // Ignore
        }
    }
}
