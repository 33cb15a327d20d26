/*
 * Base activity on top of in-app billing that offers shared helpers: screen tracking in Firebase
 * Analytics on each resume, a transparent status bar, delayed typeface application, a save-file
 * dialog with an overwrite check, a rate dialog that routes low ratings to a feedback email, and
 * house promo ads placed into ad containers. The save dialog hands the chosen file back through an
 * EditorCallback subclass, whose checked flag mirrors the fast-convert box. The rate dialog's star
 * value lives in the rating field, reset each time the dialog opens. Most helpers swallow every
 * Throwable, so a failure shows only as nothing happening.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdViewListener;
import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoAdHolder;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityChecks;
import unnamed.AdOptions;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Prefs;
import unnamed.PremiumPrefs;
import unnamed.StringUtils;
import unnamed.TypefaceUtils;
import unnamed.ViewUtils;

public class SuperActivity extends InAppBillingActivity {

    private FirebaseAnalytics analytics;

    /**
     * Star value the user picked in the current rate dialog; 0 means no choice yet, which the OK
     * button treats like a high rating.
     */
    private float rating;

    protected AdOptions adOptions = new AdOptions().withBackground(R.drawable.ic_shape_background_ad_view);

    /**
     * When the ad library hands over a container to fill, this listener puts the tiny promo layout
     * in it; the tag is not used.
     */
    protected AdViewListener tinyAdListener = new AdViewListener() {

        @Override
        public void onShowAd(ViewGroup view, String tag) {
            loadPromoAd(view, false);
        }

    };

    /**
     * Same as tinyAdListener, but fills the container with the large promo layout, which adds a
     * media image and stars.
     */
    protected AdViewListener largeAdListener = new AdViewListener() {

        @Override
        public void onShowAd(ViewGroup view, String tag) {
            loadPromoAd(view, true);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.analytics.a(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reports the concrete subclass name as the current screen on every resume; an
            // analytics error is swallowed so it cannot stop the resume.
            analytics.setCurrentScreen(this, getClass().getName(), null);
        } catch (Throwable e) {
            // do nothing
        }
    }

    protected void applyTransparentStatusBar() {
        try {
            Window window = getWindow();
            if (window != null) {
                // On Lollipop and later the translucent flag is cleared and the window instead
                // lays out full screen and stable behind a transparent status bar that it draws
                // itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Marshmallow the light-status-bar flag asks for dark status icons,
                        // suited to light content drawn under the transparent bar.
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // KitKat has no settable status bar colour, so the translucent flag is used;
                    // below KitKat the window is left as it is.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    protected void applyTypeface(final TextView view) {
        TypefaceUtils.apply(this, view);
    }

    /**
     * Posts the typeface change through the view's message queue to run 200 ms later instead of
     * applying it at once.
     */
    protected void applyTypefaceDelayed(final TextView view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                TypefaceUtils.apply(SuperActivity.this, view);
            }
        }, 200L);
    }

    /**
     * Resource-id convenience overloads resolve titles with getString and fall through to the
     * String version; this one passes fastConvert false, which hides the fast-convert checkbox.
     */
    protected void showSaveDialog(final int titleRes, final int btnTitleRes, final File rootDir, final String defaultName, final String ext, final List<String> existsFiles, EditorCallback callback) {
        showSaveDialog(titleRes, btnTitleRes, rootDir, defaultName, ext, existsFiles, false, callback);
    }

    protected void showSaveDialog(final int titleRes, final int btnTitleRes, final File rootDir, final String defaultName, final String ext, final List<String> existsFiles, boolean fastConvert, EditorCallback callback) {
        showSaveDialog(getString(titleRes), getString(btnTitleRes), rootDir, defaultName, ext, existsFiles, fastConvert, callback);
    }

    protected void showSaveDialog(final String title, final int btnTitleRes, final File rootDir, final String defaultName, final String ext, final List<String> existsFiles, boolean fastConvert, EditorCallback callback) {
        showSaveDialog(title, getString(btnTitleRes), rootDir, defaultName, ext, existsFiles, fastConvert, callback);
    }

    /**
     * Shows a dialog for naming an output file in rootDir with extension ext, disables the process
     * button for empty or already listed names, asks before overwriting a file on disk, and
     * finally reports the file to callback.onFileChosen. existsFiles holds paths compared against
     * new File(rootDir, name).getPath().
     */
    protected void showSaveDialog(final String title, String btnTitle, final File rootDir, final String defaultName, final String ext, final List<String> existsFiles, boolean fastConvert, final EditorCallback callback) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout_confirm_editor, null);
            final EditText editText = view.findViewById(R.id.edit_text);
            final View exitButton = view.findViewById(R.id.btn_exit);
            final TextView processButton = view.findViewById(R.id.btn_process);
            final CheckBox fastConvertCheckbox = view.findViewById(R.id.fast_convert_checkbox);
            // The listener is attached before setChecked so the initial state also reaches
            // callback.checked when it changes the box.
            fastConvertCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (callback != null) {
                        callback.checked = checked;
                    }
                }
            });
            fastConvertCheckbox.setChecked(fastConvert);
            // The checkbox only appears when fast conversion starts switched on; with false it
            // stays hidden and unchecked.
            fastConvertCheckbox.setVisibility(fastConvert ? View.VISIBLE : View.GONE);
            processButton.setText(btnTitle);
            // Set directly as well, because setChecked(false) on an unchecked box fires no change
            // event, so the listener alone could leave an earlier value.
            if (callback != null) {
                callback.checked = fastConvert;
            }
            // Default name is defaultName, an underscore, the current local time as
            // yyyyMMdd_HHmmss, a dot and ext; for defaultName "ring" and ext "mp3" it reads
            // ring_<yyyyMMdd_HHmmss>.mp3.
            final String defaultFileName = new StringBuilder(defaultName).append("_").append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())).append(".").append(ext).toString();
            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        boolean nameEmpty = StringUtils.isEmpty(s.toString());
                        processButton.setEnabled(!nameEmpty);
                        if (!nameEmpty) {
                            String newText = s.toString();
                            String newExt = '.' + ext;
                            if (!StringUtils.endsWith(newText, newExt)) {
                                newText += newExt;
                            }
                            File newFile = new File(rootDir, newText);
                            // A listed path keeps the button disabled and shows the already-exists
                            // error; files on disk that are not listed are only caught later by
                            // confirmOverwrite.
                            if (existsFiles != null && existsFiles.contains(newFile.getPath())) {
                                processButton.setEnabled(false);
                                editText.setError(getString(R.string.dialog_message_file_exists, newText));
                            }
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // do nothing
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // do nothing
                }
            };
            // Attached before setText so the generated default name goes through the same
            // validation at once.
            editText.addTextChangedListener(textWatcher);
            editText.setText(defaultFileName);
            // Selects only the base name, leaving ".ext" unselected so typing replaces the name
            // but keeps the extension; the generated name always has its extension dot after the
            // timestamp, so index is positive.
            int index = defaultFileName.lastIndexOf(".");
            if (index > 0) {
                editText.setSelection(0, index);
            }
            applyTypefaceDelayed(editText);
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setView(view)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            applyTypeface(editText);
                        }
                    })
                    .create();
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both buttons, told apart by view id.
                    switch (v.getId()) {
                        case R.id.btn_exit:
                            dialog.dismiss();
                            break;
                        case R.id.btn_process:
                            // Same extension rule as the text watcher, so the file reported
                            // matches the name that was validated.
                            String currentText = editText.getText().toString();
                            String newExt = '.' + ext;
                            if (!StringUtils.endsWith(currentText, newExt)) {
                                currentText += newExt;
                            }
                            final File file = new File(rootDir, currentText);
                            // Dismissal and the callback happen only after confirmation; declining
                            // the overwrite warning leaves this dialog open for another name.
                            confirmOverwrite(file, new OverwriteListener() {
                                @Override
                                public void onConfirmed(boolean status) {
                                    try {
                                        dialog.dismiss();
                                        if (callback != null) {
                                            // The name passed is the final file name including the
                                            // extension, for example tone.mp3.
                                            callback.onFileChosen(file, file.getName());
                                        }
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                }
                            });
                            break;
                    }
                }
            };
            exitButton.setOnClickListener(listener);
            processButton.setOnClickListener(listener);
            dialog.show();
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Calls listener straight away when file does not exist; otherwise a warning dialog calls it
     * only from its OK button, and its exit button just closes the warning.
     */
    private void confirmOverwrite(final File file, final OverwriteListener listener) {
        try {
            if (file.exists()) {
                String message = getString(R.string.dialog_message_replace_file_exists, file.getName());
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_warning)
                        .setMessage(message)
                        .setNegativeButton(R.string.dialog_button_exit, null)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onConfirmed(true);
                                }
                            }
                        }).show();
            } else {
                if (listener != null) {
                    listener.onConfirmed(true);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public void rateApp() {
        // When shouldSkipRateDialog says skip, the activity finishes at once; otherwise the rate
        // dialog opens with useFinish true, so its exit button also finishes the activity.
        if (shouldSkipRateDialog()) {
            skipRateDialog();
        } else {
            showRateDialog(true);
        }
    }

    /**
     * useFinish decides whether the exit button finishes the whole activity or only closes the
     * dialog.
     */
    public void showRateDialog(final boolean useFinish) {
        // Reset so a value left from an earlier dialog cannot decide the OK action.
        rating = 0f;
        View ratingView = getLayoutInflater().inflate(R.layout.dialog_layout_rate_view, null);
        RatingBar ratingBar = ratingView.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingChecked, boolean fromUser) {
                // Only user touches count, so programmatic changes to the bar leave rating as it
                // was.
                if (fromUser) {
                    rating = ratingChecked;
                }
            }
        });
        final AlertDialog rateDialog = new AlertDialog.Builder(this).setView(ratingView).create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_exit) {
                    if (useFinish) {
                        finish();
                    } else {
                        rateDialog.dismiss();
                    }
                } else if (id == R.id.btn_ok) {
                    // Ratings above 0 and below 4 go to the feedback email; no choice (0) or 4 and
                    // up opens the store page, so 3.5 stars sends email while 4 stars opens the
                    // store.
                    if (rating > 0.0f && rating < 4.0f) {
                        sendFeedbackEmail();
                    } else {
                        AppUtils.openAppStore(SuperActivity.this, getPackageName());
                    }
                }
            }
        };
        ratingView.findViewById(R.id.btn_exit).setOnClickListener(onClickListener);
        ratingView.findViewById(R.id.btn_ok).setOnClickListener(onClickListener);
        rateDialog.show();
    }

    protected void clearTempCovers() {
        // listFiles returns null when the temp directory is missing or unreadable, which the guard
        // treats as nothing to delete; only direct entries are deleted, and delete does not remove
        // a non-empty subdirectory.
        File[] files = FileUtils.getTempDir(this, "tmp-cover").listFiles();
        if (files != null && files.length > 0) {
            for (File file: files) {
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    protected void sendFeedbackEmail() {
        // Subject combines the app name, app info from AppUtils, device model, OS release and the
        // current time.
        String subject = getString(R.string.app_name) + "(" + AppUtils.buildAppInfo(this, getPackageName(), "1.1.2") + "): [" + Build.MODEL + ", " + Build.VERSION.RELEASE + "] " + new Date().toString();
        String publisherMail = getString(R.string.text_publisher_mail);
        // Three attempts, each tried only when the previous startActivity throws: the Gmail
        // compose screen by explicit component, then any app handling ACTION_SEND with
        // message/rfc822, then a mailto ACTION_SENDTO.
        try {
            Intent gmailIntent = new Intent();
            gmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            gmailIntent.setData(Uri.parse(publisherMail));
            gmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(gmailIntent);
        } catch (Exception e) {
            try {
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{publisherMail});
                sendEmail.setDataAndType(Uri.parse(publisherMail), "message/rfc822");
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(sendEmail);
            } catch (Exception e2) {
                Intent send = new Intent(Intent.ACTION_SENDTO);
                send.setData(Uri.parse("mailto:" + publisherMail + "?subject=" + subject));
                // A failure of this last attempt is swallowed, so with no mail app available the
                // feedback action does nothing visible.
                try {
                    startActivity(send);
                } catch (Exception e3) {
                    // ignore
                }
            }
        }
    }

    /*SHOW PROMO ADS*/

    private void loadPromoAd(final ViewGroup view, final boolean useLarge) {
        try {
            // Promo ads are skipped for excluded activities and for premium users.
            if (!ActivityChecks.isActivityExcluded(this) && !PremiumPrefs.isPremium(this)) {
                // A null holder from MenuActivity.getConfig leaves the container untouched.
                PromoAdHolder promoAdHolder = MenuActivity.getConfig(this, true);
                if (promoAdHolder != null) {
                    showPromoApp(promoAdHolder.getPromoApp(), view, useLarge);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public void showPromoApp(final PromoApp promoApp, final ViewGroup view, final boolean useLarge) {
        // An image URL is required even for the tiny layout, which only loads the icon.
        if (promoApp == null || !promoApp.isActive() || StringUtils.isEmpty(promoApp.getImageUrl())) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the container's layout params apply, then swapped in
        // after removeAllViews so the promo is the only child.
        if (view != null && inflater != null) {
            ViewGroup adView;
            if (useLarge) {
                adView = (ViewGroup)inflater.inflate(R.layout.layout_promo_app_large, view, false);
                bindLargePromoView(promoApp, adView);
            } else {
                adView = (ViewGroup)inflater.inflate(R.layout.layout_promo_app_tiny, view, false);
                bindTinyPromoView(promoApp, adView);
            }
            view.removeAllViews();
            view.addView(adView);
        }
    }

    private void bindLargePromoView(final PromoApp promoApp, final ViewGroup adView) {
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        ImageView nativeAdMedia = adView.findViewById(R.id.native_ad_image);
        RatingBar nativeAdStars = adView.findViewById(R.id.native_ad_stars);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        ImageLoader imageLoader = ImageLoader.with(getApplicationContext());
        // Icon and media image are requested through ImageLoader with the application context
        // rather than the activity.
        imageLoader.request().load(promoApp.getIconUrl()).into(nativeAdIcon);
        imageLoader.request().load(promoApp.getImageUrl()).into(nativeAdMedia);

        ViewUtils.bind(nativeAdTitle, promoApp.getTitle());
        ViewUtils.bind(nativeAdSocialContext, StringUtils.toText(promoApp.getBody()));
        // The star rating is a fixed 4.5, not taken from promoApp.
        ViewUtils.bind(nativeAdStars, 4.5f);
        // The button reads open when the package is already installed and install otherwise,
        // matching what openPromoApp(promoApp, true) does on click.
        ViewUtils.bind(nativeAdCallToAction, getString(AppUtils.isInstalled(getApplicationContext(), promoApp.getPackageName()) ? R.string.dialog_button_open : R.string.dialog_button_install));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title, icon, media image and button all open the promo; the social-context text
                // gets no click listener.
                switch (view.getId()) {
                    case R.id.native_ad_call_to_action:
                    case R.id.native_ad_icon:
                    case R.id.native_ad_image:
                    case R.id.native_ad_title:
                        openPromoApp(promoApp, true);
                        break;
                }
            }
        };
        nativeAdTitle.setOnClickListener(clickListener);
        nativeAdIcon.setOnClickListener(clickListener);
        nativeAdMedia.setOnClickListener(clickListener);
        nativeAdCallToAction.setOnClickListener(clickListener);
    }

    /**
     * Tiny variant: icon only, no media image or stars, with the same open-or-install label as the
     * large view.
     */
    private void bindTinyPromoView(final PromoApp promoApp, final ViewGroup adView) {
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        ImageLoader imageLoader = ImageLoader.with(getApplicationContext());
        imageLoader.request().load(promoApp.getIconUrl()).into(nativeAdIcon);

        ViewUtils.bind(nativeAdTitle, promoApp.getTitle());
        ViewUtils.bind(nativeAdSocialContext, StringUtils.toText(promoApp.getBody()));
        ViewUtils.bind(nativeAdCallToAction, getString(AppUtils.isInstalled(getApplicationContext(), promoApp.getPackageName()) ? R.string.dialog_button_open : R.string.dialog_button_install));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                // Same targets as the large view minus the media image, which this layout lacks.
                if (viewId == R.id.native_ad_call_to_action || viewId == R.id.native_ad_icon || viewId == R.id.native_ad_title) {
                    openPromoApp(promoApp, true);
                }
            }
        };
        nativeAdTitle.setOnClickListener(clickListener);
        nativeAdIcon.setOnClickListener(clickListener);
        nativeAdCallToAction.setOnClickListener(clickListener);
    }

    /**
     * An installed app is launched only when launchIfInstalled is true. Otherwise
     * promoApp.getStoreUrl() is opened. An empty package name does nothing, even if a URL is set.
     */
    public void openPromoApp(PromoApp promoApp, boolean launchIfInstalled) {
        if (promoApp == null || StringUtils.isEmpty(promoApp.getPackageName())) {
            return;
        }
        if (launchIfInstalled && AppUtils.isInstalled(this, promoApp.getPackageName())) {
            AppUtils.launchApp(this, promoApp.getPackageName());
        } else {
            openLink(promoApp.getStoreUrl());
        }
    }

    /**
     * True when any of the values is null or empty.
     */
    protected boolean hasEmpty(String[] values) {
        // values must not be null; an empty array yields false.
        for (String value : values) {
            if (StringUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    protected int getDialogColor() {
        // Default button colour to pass to applyDialogStyle, read from colorPrimary.
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    /**
     * Colours the dialog's buttons once it shows.
     */
    protected void applyDialogStyle(final AlertDialog dialog, final int color) {
        // Buttons exist only once the dialog shows, hence the OnShowListener; it replaces any show
        // listener set earlier on the same dialog, and absent buttons are skipped.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                        DialogInterface.BUTTON_NEUTRAL}) {
                    if (dialog.getButton(which) != null) {
                        dialog.getButton(which).setTextColor(color);
                    }
                }
            }
        });
    }

    protected void finishWithResult(int resultCode) {
        // setResult must come before finish for the caller to receive resultCode.
        setResult(resultCode);
        finish();
    }

    /**
     * Finishes with exitAnimation (0 for none) and no enter animation.
     */
    protected void finishWithTransition(int exitAnimation) {
        finish();
        overridePendingTransition(0, exitAnimation);
    }

    /**
     * The rate dialog is offered once; later calls skip it.
     */
    protected boolean shouldSkipRateDialog() {
        if (Prefs.getBoolean(this, "RATE_DIALOG_SHOWN", false)) {
            return true;
        }
        Prefs.putString(this, "RATE_DIALOG_SHOWN", "true");
        return false;
    }

    /**
     * Leaves as the rate dialog's exit button would.
     */
    protected void skipRateDialog() {
        finish();
    }

    /**
     * Both calls in confirmOverwrite pass true; declining the warning simply never calls
     * onConfirmed.
     */
    private interface OverwriteListener {
        void onConfirmed(boolean status);
    }

    /**
     * Subclassed by callers of showSaveDialog, who override onFileChosen; the dialog writes
     * checked to mirror the fast-convert checkbox, and callers read it through isChecked.
     */
    class EditorCallback {

        private boolean checked;

        boolean isChecked() {
            return checked;
        }

        /**
         * Empty by default, so a plain EditorCallback ignores the chosen file.
         */
        void onFileChosen(File file, String fileName) {

        }

    }

}
