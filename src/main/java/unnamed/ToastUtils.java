/*
 * Shows short toasts and discards any failure of the toast call itself.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int resId) {
        // resId is resolved outside the guarded call, so an unknown id still throws.
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }
}
