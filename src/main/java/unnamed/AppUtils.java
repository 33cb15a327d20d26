/*
 * Static helpers that ask the PackageManager about a package and start other apps or the store for
 * it. Every lookup goes through getPackageInfo, which turns any failure into null, so each caller
 * falls back to its default (defaultValue, 0 or defaultVersion) instead of throwing. The launch
 * and open helpers also swallow failures, and openStore falls back from the market scheme to a web
 * page through openUrl.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

public class AppUtils {
    public static String getInstaller(Context context, String packageName) {
        try {
            // Any throwable, including one for an unknown package, yields null rather than
            // reaching the caller.
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Throwable e) {
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic package info; the exception thrown for an absent
            // package becomes null here.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        // A name that StringUtils.isEmpty rejects counts as not installed, and no lookup is made
        // for it.
        return !StringUtils.isEmpty(packageName) && getPackageInfo(context, packageName) != null;
    }

    public static int getVersionCode(Context context, String packageName, int defaultValue) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : defaultValue;
    }

    public static long getLastUpdateTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.lastUpdateTime : 0L;
    }

    /**
     * For example "com.example.app v1.1.2", with defaultVersion when the version name is unknown.
     */
    public static String buildAppInfo(Context context, String packageName, String defaultVersion) {
        PackageInfo info = getPackageInfo(context, packageName);
        String version = info != null && info.versionName != null ? info.versionName : defaultVersion;
        return packageName + " v" + version;
    }

    /**
     * The comment tag written into saved files.
     */
    public static String getComment(String packageName) {
        return "Made with " + packageName;
    }

    public static String getShareText(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void launchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK lets the launch work from a context that is not an activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The store app first, the store web page when no store app answers.
     */
    public static void openAppStore(Context context, String packageName) {
        // The same package id builds both the market-scheme link and the web fallback taken from
        // getShareText.
        openStore(context, "market://details?id=" + packageName, getShareText(packageName));
    }

    public static void openMoreApps(Context context, String publisherName) {
        openStore(context, "market://search?q=pub:" + publisherName,
                "https://play.google.com/store/search?q=pub:" + publisherName);
    }

    private static void openStore(Context context, String marketUrl, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException leads to the web fallback; any other failure of
            // startActivity propagates to the caller.
            openUrl(context, webUrl);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            // Unlike openStore, every failure here, including the lack of any app to view the url,
            // is swallowed, so the call never throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable ignored) {
        }
    }
}
