/*
 * Customizes the library media picker's native ad slot, light mode, status bar styling and what
 * happens after media is chosen. onCreate builds a config of per-network ad layouts and a
 * background and passes it, with the R.id.ap_ad_container slot and adListener, to setupNativeAd.
 * When that ad fails, showPromoFallback fetches a promo config and hands its app to showPromoApp.
 * showPromoApp inflates a small promo view, bindPromoView fills it and routes taps to
 * openPromoApp, and the view then replaces the container's contents. A media selection reaches the
 * parent handler only from the interstitial's completion callback.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCompleteListener;
import com.android.appsupport.internal.ads.AdFailListener;
import com.android.libary.mediapicker.activity.MediaPicker;
import com.android.libary.mediapicker.activity.MediaPickerActivity;
import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoAdHolder;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoApp;

import java.util.ArrayList;

import unnamed.ActivityChecks;
import unnamed.PremiumPrefs;
import unnamed.AppUtils;
import unnamed.DefaultAdConfig;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class CustomMediaPickerActivity extends MediaPickerActivity {
    /**
     * Built at field initialization, so it already exists when onCreate hands it to setupNativeAd;
     * it receives the container whose ad failed, and that container is where the promo goes.
     */
    private AdFailListener adListener = new AdFailListener() {
        @Override
        public void onAdFailed(ViewGroup adContainer, String msg) {
            showPromoFallback(adContainer);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DefaultAdConfig adConfig = new DefaultAdConfig()
                .setAdmobAppInstallLayout(R.layout.custom_ap_ad_adm_app_install_medium)
                .setAdmobContentLayout(R.layout.custom_ap_ad_adm_content_medium)
                .setUnifiedLayout(R.layout.custom_ap_ad_unified_medium)
                .setFanNativeBannerLayout(R.layout.custom_ap_ad_fan_native_banner)
                .setAppnextLayout(R.layout.custom_ap_ad_appnext_native_medium)
                .setInmobiLayout(R.layout.custom_ap_ad_inmobi_native_medium)
                .setMopubLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setMopubSecondaryLayout(R.layout.custom_ap_ad_mopub_native_medium)
                .setStartAppLayout(R.layout.custom_ap_ad_startapp_native_medium)
                .setBackground(R.drawable.ic_shape_background_ad_view);
        // The config is only a local here, so bindPromoView in this class applies no ad style from
        // it.
        setupNativeAd(R.id.ap_ad_container, adConfig, adListener);
    }

    @Override
    protected void setupMode() {
        setMode(MediaPicker.MODE_LIGHT);
    }

    @Override
    protected void onMediaSelected(final ArrayList<String> paths, final boolean createRingtoneAfterSave) {
        // The parent's handling is deferred into onComplete, so nothing happens with the selection
        // until the interstitial flow reports completion. paths and createRingtoneAfterSave are
        // final so the anonymous listener can capture them.
        showInterstitialAd(new AdCompleteListener() {
            @Override
            public void onComplete() {
                // The qualified CustomMediaPickerActivity.super is required because a bare super
                // inside the anonymous class would refer to the listener's own superclass.
                CustomMediaPickerActivity.super.onMediaSelected(paths, createRingtoneAfterSave);
            }
        }, shouldShowAd(50, 5));
    }

    // Makes the status bar transparent and lets the content draw behind it.
    @Override
    protected void setupWindowFlags() {
        // Any failure while styling is swallowed, leaving the window with its default flags.
        try {
            Window window = getWindow();
            if (window != null) {
                // On Lollipop and later, setStatusBarColor only takes effect when
                // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set,
                // which is why both flag calls surround the color call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and
                    // LAYOUT_STABLE keeps the reported insets fixed as bars change.
                    int systemUIVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The light-status-bar flag, which draws dark icons, exists only from
                        // Marshmallow, so older devices keep light icons.
                        systemUIVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    window.getDecorView().setSystemUiVisibility(systemUIVisibility);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // KitKat has no status bar color API, so a translucent bar is the closest
                    // effect; below KitKat nothing is changed.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    private void showPromoFallback(ViewGroup adContainer) {
        try {
            // No promo is shown while the activity is finishing or when PremiumPrefs.isPremium
            // reports true; any exception from here down is swallowed, so the container keeps what
            // the ad library left in it.
            if (!ActivityChecks.isFinishing(this) && !PremiumPrefs.isPremium(this)) {
                PromoAdHolder holder = MenuActivity.getConfig(this, true);
                if (holder != null) {
                    showPromoApp(adContainer, holder.getPromoApp());
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    private void showPromoApp(ViewGroup adContainer, final PromoApp promoApp) {
        // A null or inactive promo, or one without a package name, shows nothing, because both the
        // button label and the click action depend on that package name.
        if (promoApp != null && promoApp.isActive() && !StringUtils.isEmpty(promoApp.getPackageName())) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (adContainer != null && inflater != null) {
                // Passing the container as root with attachToRoot false gives the view the
                // container's layout params without adding it yet.
                ViewGroup adView = (ViewGroup) inflater.inflate(R.layout.layout_promo_app_tiny, adContainer, false);
                bindPromoView(promoApp, adView);
                // Binding runs before the old content is removed. If binding throws,
                // showPromoFallback catches it and the previous content stays in place.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        }
    }

    private void bindPromoView(final PromoApp promoApp, ViewGroup adView) {
        TextView title = adView.findViewById(R.id.native_ad_title);
        ImageView iconView = adView.findViewById(R.id.native_ad_icon);
        TextView socialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView cta = adView.findViewById(R.id.native_ad_call_to_action);

        ImageLoader.with(getApplicationContext())
                .request()
                .load(promoApp.getIconUrl())
                .into(iconView);
        ViewUtils.bind(title, promoApp.getTitle());
        // The body is converted with StringUtils.toText before binding, unlike the title, which is
        // bound as is.
        ViewUtils.bind(socialContext, StringUtils.toText(promoApp.getBody()));
        // The label is fixed at bind time from the install state: installed shows the open label,
        // otherwise the install label.
        ViewUtils.bind(cta, getString(AppUtils.isInstalled(getApplicationContext(), promoApp.getPackageName()) ? R.string.dialog_button_open : R.string.dialog_button_install));

        // One listener serves three views; the body text gets no listener, so tapping it does
        // nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.native_ad_call_to_action || id == R.id.native_ad_icon || id == R.id.native_ad_title) {
                    openPromoApp(promoApp);
                }
            }
        };
        title.setOnClickListener(onClickListener);
        iconView.setOnClickListener(onClickListener);
        cta.setOnClickListener(onClickListener);
    }

    private void openPromoApp(PromoApp promoApp) {
        if (promoApp != null && !StringUtils.isEmpty(promoApp.getPackageName())) {
            // Install state is checked again at tap time, so the action follows the current state
            // even if the label is stale, e.g. when the app was installed after binding.
            if (AppUtils.isInstalled(this, promoApp.getPackageName())) {
                AppUtils.launchApp(this, promoApp.getPackageName());
            } else {
                openLink(promoApp.getStoreUrl());
            }
        }
    }
}
