/*
 * Reads and writes one boolean flag, which stays false until setPremium stores it.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The premium purchase state, kept in default shared preferences.
 */
public class PremiumPrefs {
    public static boolean isPremium(Context context) {
        // The key holds a real boolean, unlike the strings Prefs stores, so reading it through
        // getString would throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("key_premium", false);
    }

    public static void setPremium(Context context, boolean premium) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("key_premium", premium)
                .apply();
    }
}
