/*
 * Two static helpers over the app's default SharedPreferences; writes are applied asynchronously,
 * but reads in the same process see them at once.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept as strings in the default shared preferences, so a flag stored with
 * putString(key, "true") reads back through getBoolean.
 */
public class Prefs {
    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        // Boolean.parseBoolean accepts "true" in any letter case; any other stored string, such as
        // "yes", reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
