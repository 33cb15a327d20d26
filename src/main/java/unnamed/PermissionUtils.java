/*
 * Checks runtime permissions and remembers, in its own "asked_permissions" preferences file, which
 * ones were already requested. verifyPermissions must run on every answer to a request, because
 * canRequestPermissions relies on that record to tell a never-asked permission from one the system
 * will no longer show a dialog for.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    private static SharedPreferences getAsked(Context context) {
        return context.getSharedPreferences("asked_permissions", Context.MODE_PRIVATE);
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every permission of the answer was granted. The permissions are recorded as
     * asked, so a later refusal can be told from a first request.
     */
    public static boolean verifyPermissions(Context context, String[] permissions, int[] grantResults) {
        // The ask is recorded before the results are read, so even a refused or cancelled request
        // counts as asked.
        SharedPreferences.Editor editor = getAsked(context).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
        // An empty result, which Android gives when the request is interrupted, counts as refused.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while the system can still show its permission dialog for a missing permission: it was
     * never asked, or a rationale is due. False means only the app settings can grant it.
     */
    public static boolean canRequestPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Example: a permission refused once, recorded as asked, with no rationale due, is
            // skipped; the loop goes on, so any other permission that can still be requested makes
            // the whole answer true.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && (!getAsked(activity).getBoolean(permission, false)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                return true;
            }
        }
        return false;
    }
}
