/*
 * Main menu screen that sends its buttons to the settings, contact, promo and media screens, and
 * runs the media actions through an interstitial ad before opening a picker or target screen.
 * Button clicks and actions from the launch intent both store the chosen view id in
 * selectedButtonId and then call startAction. The result comes back in onStartAction, so that
 * field is the state the two steps share. A remote config is kept in the static sConfig after
 * onPrepare, and onPrepared, onBackPressed and checkForcedUpdate read it to choose between an
 * update dialog, a premium offer and a promo dialog. The timed dialogs are throttled by the
 * last-shown time in PromoPrefs.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.OfferListener;
import com.android.libary.mediapicker.activity.MediaPicker;
import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoAdHolder;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoApp;
import com.meldevex.mp3cutter.ringtonemaker.model.UpdateConfig;
import com.meldevex.mp3cutter.ringtonemaker.tabview.PromoAppTabView;

import unnamed.AdConfigLoader;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.PackageMatcher;
import unnamed.PremiumPrefs;
import unnamed.PromoPrefs;
import unnamed.RequestTtlPrefs;
import unnamed.StringUtils;

public class MenuActivity extends FFmpegActivity implements View.OnClickListener {
    /**
     * View id of the last chosen action. onStartAction reads it only when the ad finishes, so it
     * must be set before startAction is called. Zero means nothing is chosen, and
     * handleLaunchAction tests for that.
     */
    private int selectedButtonId;
    /**
     * Row that stays hidden until onPrepared finds a showable update for a non-premium user.
     * Clicking it reruns checkForcedUpdate.
     */
    private View updateView;

    /**
     * Static, so it outlives any single instance in the process. getConfig returns it unchanged
     * once it is set. When it is null, onBackPressed falls back to rateApp and onPrepared and
     * checkForcedUpdate return early.
     */
    private static PromoAdHolder sConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        updateView = findViewById(R.id.ll_update_app);
        updateView.setOnClickListener(this);

        findViewById(R.id.img_settings).setOnClickListener(this);
        findViewById(R.id.btn_cut_audio).setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.btn_video2audio).setOnClickListener(this);
        findViewById(R.id.btn_merge_audio).setOnClickListener(this);
        findViewById(R.id.btn_my_media).setOnClickListener(this);
        findViewById(R.id.btn_more_apps).setOnClickListener(this);

        LinearLayout promoView = findViewById(R.id.promo_view);
        promoView.addView(new PromoAppTabView(this, true));

        // Ads are set up before handleLaunchAction, so an action that arrives with the launch
        // intent goes through startAction after initAds has already run.
        showLargeNativeAd(R.id.parent_ad_view, adOptions, largeAdListener);
        initAds();
        handleLaunchAction();

        // If the font asset is missing or fails to load, the error is swallowed and the title
        // keeps its default typeface.
        try {
            TextView txtTitle = findViewById(R.id.text_title);
            Typeface type = Typeface.createFromAsset(getResources().getAssets(), "fonts/VL_Hillda.otf");
            txtTitle.setTypeface(type, Typeface.BOLD_ITALIC);
        } catch (Throwable throwable) {
            // Ignore
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are torn down before the superclass finishes destroying the activity.
        destroyAds();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // The exit promo is offered only for an app that is not installed. Its dialog shows a
            // cancel button, and its exit button finishes the activity. In every other case
            // rateApp runs. Any exception falls back to the default back behaviour, so back still
            // works when the config or promo data is broken.
            PromoApp promoApp = sConfig != null ? sConfig.getExitPromo() : null;

            boolean isNotInstalled = promoApp != null && !AppUtils.isInstalled(this, promoApp.getPackageName());

            if (isNotInstalled) {
                showPromoDialog(promoApp, true);
            } else {
                rateApp();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before the switch because the default branch only calls startAction, and
        // onStartAction later relies on this value to know what to open.
        selectedButtonId = v.getId();
        switch (selectedButtonId) {
            case R.id.img_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.ll_update_app:
                checkForcedUpdate();
                break;

            case R.id.btn_contact:
                startActivity(new Intent(this, ContactActivity.class));
                break;

            case R.id.btn_more_apps:
                startActivity(new Intent(this, PromoAppActivity.class));
                break;

            default:
                // Reached by the cut, video-to-audio, merge and my-media buttons, which all go
                // through the ad flow.
                startAction();
        }
    }

    @Override
    protected void onStartAction() {
        // My media uses a different second argument to getAdChance (3) than the other actions (6).
        if (selectedButtonId == R.id.btn_my_media) {
            showInterstitialAd(new AdCallback() {
                @Override
                public void onFinished() {
                    startActivity(new Intent(MenuActivity.this, MyConvertActivity.class));
                }
            }, getAdChance(100, 3));
        } else {
            showInterstitialAd(new AdCallback() {
                @Override
                public void onFinished() {
                    // The id is read when the ad callback fires, not when the ad was requested, so
                    // a later click before it finishes changes the destination.
                    switch (selectedButtonId) {
                        // Only a launch intent reaches this case, because onClick opens
                        // ContactActivity directly for the contact button.
                        case R.id.btn_contact:
                            startActivity(new Intent(MenuActivity.this, ContactActivity.class));
                            break;

                        case R.id.btn_cut_audio:
                            // Picks exactly one audio file and opens it in CutterAudioActivity.
                            new MediaPicker.AudioPickerBuilder()
                                    .setMaxCount(1)
                                    .setOptionEnabled(false)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, CutterAudioActivity.class);
                            break;

                        case R.id.btn_video2audio:
                            // The video picker also leads to CutterAudioActivity, with a single
                            // video selected.
                            new MediaPicker.VideoPickerBuilder()
                                    .setMaxCount(1)
                                    .setMultiSelect(false)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, CutterAudioActivity.class);
                            break;

                        case R.id.btn_merge_audio:
                            // Allows up to 15 audio files in multi-select and sends them to
                            // ConcatAudioActivity.
                            new MediaPicker.AudioPickerBuilder()
                                    .setMaxCount(15)
                                    .setMultiSelect(true)
                                    .setPickerActivity(CustomMediaPickerActivity.class)
                                    .setOptionActivity(CustomOptionPickerActivity.class)
                                    .start(MenuActivity.this, ConcatAudioActivity.class);
                            break;

                        case R.id.btn_my_media:
                            startActivity(new Intent(MenuActivity.this, MyConvertActivity.class));
                            break;
                    }
                }
            }, getAdChance(100, 6));
        }
    }

    /**
     * Maps the five known intent actions to button ids. An unknown action leaves selectedButtonId
     * unchanged, which is 0 on a fresh create, so nothing starts. A null or empty action skips the
     * whole block.
     */
    private void handleLaunchAction() {
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;

        if (!StringUtils.isEmpty(action)) {

            switch (action) {
                case "com.meldevex.mp3cutter.ringtonemaker.VIDEO2AUDIO":
                    selectedButtonId = R.id.btn_video2audio;
                    break;
                case "com.meldevex.mp3cutter.ringtonemaker.MERGE_AUDIO":
                    selectedButtonId = R.id.btn_merge_audio;
                    break;
                case "com.meldevex.mp3cutter.ringtonemaker.CUT_AUDIO":
                    selectedButtonId = R.id.btn_cut_audio;
                    break;
                case "com.meldevex.mp3cutter.ringtonemaker.MY_MEDIA":
                    selectedButtonId = R.id.btn_my_media;
                    break;
                case "com.meldevex.mp3cutter.ringtonemaker.CONTACTS":
                    selectedButtonId = R.id.btn_contact;
                    break;
            }

            if (selectedButtonId != 0) {
                startAction();
            }
        }
    }

    /**
     * Returns the cached config if there is one. Otherwise it loads action 1001's URL through
     * AdConfigLoader, keyed by a cache key derived from that URL, and passes forceLoad through. It
     * does not store the result itself: only onPrepare assigns sConfig, so other callers trigger a
     * new load until then.
     */
    public static PromoAdHolder getConfig(Context context, boolean forceLoad) {
        if (sConfig != null) {
            return sConfig;
        }
        final String configUrl = ApiUrls.buildActionUrl(1001);
        return new AdConfigLoader(context, StringUtils.cacheKey(configUrl))
                .load(configUrl, forceLoad);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // onPrepared, onBackPressed and checkForcedUpdate all read the value assigned here.
        sConfig = getConfig(getApplicationContext(), false);

        // When isSupported is false, leftover temporary covers and the picker cache are cleared.
        if (!isSupported()) {
            clearTempCovers();
            MediaPicker.clearCache(this);
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();

        UpdateConfig updateConfig = sConfig != null ? sConfig.getUpdateConfig() : null;
        PromoApp promoApp = sConfig != null ? sConfig.getStartPromo() : null;
        final Context context = getApplicationContext();
        // Without an update config nothing below runs, including the start promo.
        if (context == null || updateConfig == null) {
            return;
        }
        // The request TTL is refreshed from the config on every prepare.
        RequestTtlPrefs.setRequestTtl(context, updateConfig.getTtl());

        // The premium offer needs all of these: the user is not premium, the offer is enabled, the
        // app was last updated before the config's minimum update time, and the installer package
        // is the Play Store's.
        if (!PremiumPrefs.isPremium(this) && updateConfig.isPremiumOfferEnabled()) {
            long lastUpdateTime = AppUtils.getLastUpdateTime(context, getPackageName());
            final String installer = AppUtils.getInstaller(this, getPackageName());
            if (lastUpdateTime < updateConfig.getMinUpdateTime()
                    && StringUtils.isEqual(installer, "com.android.vending")) {
                long lastShownPromoTime = PromoPrefs.getLastShownTime(context, 0L);
                // A zero or negative interval falls back to 1800000 ms, which is 30 minutes. For
                // example, with the default and a last-shown time 20 minutes ago nothing is shown;
                // at 31 minutes it is.
                int timeToShow = updateConfig.getInterval() > 0
                        ? updateConfig.getInterval()
                        : 1800000;
                // A negative stored time blocks showing. The default of 0 means never shown, so
                // the first check passes.
                boolean isTimeToShow = lastShownPromoTime >= 0
                        && (System.currentTimeMillis() - lastShownPromoTime) >= timeToShow;
                if (isTimeToShow) {
                    showPremiumOffer(false, new OfferListener() {
                        @Override
                        public void onResult(String url, String userAgent) {
                            testPostGetPremium(false);
                        }

                        @Override
                        public void onShown() {
                            // The time is recorded only once the offer actually appears. The promo
                            // dialog below records it before showing.
                            PromoPrefs.setLastShownTime(context, System.currentTimeMillis());
                        }
                    });
                }
            }
        }

        // The update dialog takes precedence over the promo dialog
        if (updateConfig.getLevel() > 3
                && !hasEmpty(new String[]{updateConfig.getTitle(), updateConfig.getMessage(), updateConfig.getLink()})
                && (!AppUtils.isInstalled(context, updateConfig.getPackageName())
                || PackageMatcher.matches(updateConfig.getPackageName(), "com.meldevex.mp3cutter.ringtonemaker"))) {
            // The update row is revealed only to non-premium users, and only when the view exists.
            if (!PremiumPrefs.isPremium(this) && updateView != null) {
                updateView.setVisibility(View.VISIBLE);
            }
            // When the config is not forced, showUpdateDialog applies the interval throttle. When
            // it is forced, the dialog is shown straight away.
            showUpdateDialog(updateConfig, updateConfig.isForced());
        } else if (promoApp != null && !AppUtils.isInstalled(context, promoApp.getPackageName())) {
            // Same throttle as the premium offer, sharing the same PromoPrefs timestamp. The time
            // is written before the dialog is shown.
            long lastShownPromoTime = PromoPrefs.getLastShownTime(context, 0L);
            int timeToShow = updateConfig.getInterval() > 0
                    ? updateConfig.getInterval()
                    : 1800000;
            boolean isTimeToShow = lastShownPromoTime >= 0
                    && (System.currentTimeMillis() - lastShownPromoTime) >= timeToShow;
            if (isTimeToShow) {
                PromoPrefs.setLastShownTime(context, System.currentTimeMillis());
                showPromoDialog(promoApp, false);
            }
        }
    }

    /**
     * Uses the same update condition as onPrepared but passes true, so the dialog appears on
     * demand without the throttle and without touching the last-shown time. It still stays
     * cancellable unless the config is forced.
     */
    private void checkForcedUpdate() {
        UpdateConfig updateConfig = sConfig != null ? sConfig.getUpdateConfig() : null;
        final Context context = getApplicationContext();
        if (context == null || updateConfig == null) {
            return;
        }
        RequestTtlPrefs.setRequestTtl(context, updateConfig.getTtl());

        if (updateConfig.getLevel() > 3
                && !hasEmpty(new String[]{updateConfig.getTitle(), updateConfig.getMessage(), updateConfig.getLink()})
                && (!AppUtils.isInstalled(context, updateConfig.getPackageName())
                || PackageMatcher.matches(updateConfig.getPackageName(), "com.meldevex.mp3cutter.ringtonemaker"))) {
            showUpdateDialog(updateConfig, true);
        }
    }

    /**
     * forceNeedUpdate set to true skips the throttle. When it is false, the dialog shows only if
     * the interval has passed or the config is forced, and then the time is recorded. Cancelling
     * and the Later button are offered only for unforced configs, so a forced dialog can only be
     * left through the update button.
     */
    private void showUpdateDialog(final UpdateConfig updateConfig, boolean forceNeedUpdate) {
        if (!forceNeedUpdate) {
            final Context context = this;
            long lastShownPromoTime = PromoPrefs.getLastShownTime(context, 0L);
            int timeToShow = updateConfig.getInterval() > 0
                    ? updateConfig.getInterval()
                    : 1800000;
            boolean isTimeToShow = (lastShownPromoTime >= 0
                    && (System.currentTimeMillis() - lastShownPromoTime) >= timeToShow) || updateConfig.isForced();
            if (isTimeToShow) {
                PromoPrefs.setLastShownTime(context, System.currentTimeMillis());
                forceNeedUpdate = true;
            }
        }

        if (!forceNeedUpdate) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(!updateConfig.isForced())
                .setTitle(StringUtils.toText(updateConfig.getTitle()))
                .setMessage(StringUtils.toText(updateConfig.getMessage()))
                .setPositiveButton(R.string.dialog_button_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the update link from the config.
                        openLink(updateConfig.getLink());
                    }
                });
        if (!updateConfig.isForced()) {
            builder.setNegativeButton(R.string.dialog_button_later, null);
        }
        AlertDialog dialog = builder.create();
        applyDialogStyle(dialog, getDialogColor());
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * exitOnClose is true when called from back press: the cancel button is visible and exit also
     * finishes the activity. From the start promo it is false, cancel is hidden and exit only
     * dismisses. The dialog is not cancellable, so its buttons are the only way out.
     */
    private void showPromoDialog(final PromoApp promoApp, final boolean exitOnClose) {
        View titleView = getLayoutInflater().inflate(R.layout.layout_promo_title, null);

        View promoView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        ImageView imgPromoIcon = promoView.findViewById(R.id.promo_icon);
        TextView txtPromoTitle = promoView.findViewById(R.id.promo_title);
        TextView txtPromoPublisher = promoView.findViewById(R.id.promo_puslisher);
        ImageView imgPromoCover = promoView.findViewById(R.id.promo_cover);
        TextView txtPromoBody = promoView.findViewById(R.id.promo_body);
        TextView txtPromoExit = promoView.findViewById(R.id.promo_button_exit);
        TextView txtPromoCancel = promoView.findViewById(R.id.promo_button_cancel);
        TextView txtPromoInstall = promoView.findViewById(R.id.promo_button_install);
        txtPromoExit.setText(R.string.dialog_button_exit);
        txtPromoInstall.setText(R.string.dialog_button_ok);
        // Cancel is visible only in the back-press flow.
        txtPromoCancel.setVisibility(exitOnClose ? View.VISIBLE : View.GONE);

        txtPromoTitle.setText(StringUtils.toText(promoApp.getTitle()));
        txtPromoPublisher.setText(promoApp.getPublisher());
        txtPromoBody.setText(StringUtils.toText(promoApp.getBody()));

        // Images load through the application context rather than the activity.
        final ImageLoader glide = ImageLoader.with(getApplicationContext());
        glide.request().load(promoApp.getIconUrl()).into(imgPromoIcon);
        glide.request().load(promoApp.getImageUrl()).into(imgPromoCover);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCustomTitle(titleView)
                .setView(promoView)
                .setCancelable(false);
        final AlertDialog dialog = builder.create();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publisher and body views get no listener, so tapping them does nothing.
                // Store links open without dismissing the dialog.
                switch (v.getId()) {
                    case R.id.promo_cover:
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_button_install:
                        openLink(promoApp.getStoreUrl());
                        break;

                    case R.id.promo_button_exit:
                        dialog.dismiss();
                        if (exitOnClose) {
                            finish();
                        }
                        break;

                    case R.id.promo_button_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        imgPromoIcon.setOnClickListener(onClickListener);
        txtPromoTitle.setOnClickListener(onClickListener);
        imgPromoCover.setOnClickListener(onClickListener);
        txtPromoExit.setOnClickListener(onClickListener);
        txtPromoInstall.setOnClickListener(onClickListener);
        txtPromoCancel.setOnClickListener(onClickListener);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
