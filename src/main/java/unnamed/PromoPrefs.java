/*
 * Keeps three values in the app's default SharedPreferences: a promo TTL, a rewarded bonus and the
 * time a dialog was last shown. Each getter returns the caller's default when the context is null
 * or the key is unset, and each setter does nothing for a null context. Writes use apply, which
 * updates memory at once and writes to disk without blocking.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class PromoPrefs {
    /**
     * The value is stored as a long, so any other reader of "key_promo_ttl" must also use getLong;
     * reading it with getInt throws.
     */
    public static long getPromoTtl(Context context, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("key_promo_ttl", defaultValue);
    }

    public static void setPromoTtl(Context context, long ttl) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("key_promo_ttl", ttl)
                    .apply();
        }
    }

    public static int getRewardedBonus(Context context, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("key_rewarded_bonus", defaultValue);
    }

    public static void setRewardedBonus(Context context, int bonus) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt("key_rewarded_bonus", bonus)
                    .apply();
        }
    }

    /**
     * When a promo, update or premium offer dialog was last shown, in ms.
     */
    public static long getLastShownTime(Context context, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("key_last_shown_time", defaultValue);
    }

    public static void setLastShownTime(Context context, long time) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("key_last_shown_time", time)
                    .apply();
        }
    }
}
