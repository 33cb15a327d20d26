/*
 * Thin view binders, plus sizing of native ad views from their config.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewUtils {
    public static void bind(TextView view, CharSequence text) {
        view.setText(text);
    }

    public static void bind(RatingBar view, float rating) {
        view.setRating(rating);
    }

    /**
     * Sizes an ad view like the native ad of config: a fixed height, when set, becomes the ad
     * view's height and the icon's width and height. otherViews are the ad's remaining views
     * (title, text, button and so on), which no config here styles.
     */
    public static void applyAdStyle(NativeAdConfig<?> config, View adView, ImageView icon, View... otherViews) {
        // Any config other than FixedHeightAdConfig, or a height of 0 or less, leaves every view
        // untouched.
        int height = config instanceof FixedHeightAdConfig ? ((FixedHeightAdConfig) config).getHeight() : 0;
        if (height > 0) {
            ViewGroup.LayoutParams adParams = adView.getLayoutParams();
            // Example: height 120 makes the ad view 120 px tall and the icon 120 by 120. Both
            // views must already have layout params, and setLayoutParams is called so the change
            // is laid out.
            adParams.height = height;
            adView.setLayoutParams(adParams);
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            iconParams.width = height;
            iconParams.height = height;
            icon.setLayoutParams(iconParams);
        }
    }
}
