/*
 * Applies one font from the assets, loaded on first use and cached in a static field for all later
 * views.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils {
    private static Typeface typeface;

    /**
     * Gives the view the app's font; the view keeps its own when the font can't be loaded.
     */
    public static void apply(Context context, TextView view) {
        try {
            // A failed load leaves typeface null, so the next call tries again.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VL_Hillda.otf");
            }
            view.setTypeface(typeface);
        } catch (Throwable ignored) {
        }
    }
}
