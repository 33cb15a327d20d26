/*
 * Stores the TTL that JsonLoader compares with cache age. A null context reads as the default and
 * writes nothing.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class RequestTtlPrefs {
    public static long getRequestTtl(Context context, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("key_request_ttl", defaultValue);
    }

    public static boolean setRequestTtl(Context context, long ttl) {
        if (context == null) {
            return false;
        }
        // commit writes synchronously and returns whether the write succeeded.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("key_request_ttl", ttl).commit();
    }
}
