/*
 * Reads booleans from the private shared-preferences file named config; a missing key returns the
 * given default.
 */
package unnamed;

import android.content.Context;

/**
 * Settings of the remote config, kept apart from the user's preferences.
 */
public class ConfigPrefs {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
