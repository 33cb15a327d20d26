/*
 * Tells a first launch from later ones by a flag kept through Prefs.
 */
package unnamed;

import android.content.Context;

public class LaunchUtils {
    /**
     * False on the first launch of the app, true on every later one.
     */
    public static boolean isFastLaunch(Context context) {
        boolean launched = Prefs.getBoolean(context, "LAUNCHED", false);
        if (!launched) {
            // Stored as the string "true" because Prefs.getBoolean parses a stored string.
            Prefs.putString(context, "LAUNCHED", "true");
        }
        return launched;
    }
}
