/*
 * Static guards that callers run before touching an activity; both treat a null activity as
 * unusable, so neither throws on null.
 */
package unnamed;

import android.app.Activity;

public class ActivityChecks {
    /**
     * True once the activity is gone or going: null, finishing or destroyed.
     */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * No screen of this app is kept from showing house promos; only a missing one is.
     */
    public static boolean isActivityExcluded(Activity activity) {
        return activity == null;
    }
}
