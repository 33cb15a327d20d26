/*
 * Settings screen that turns each button tap into one app-level action: leaving with an exit ad,
 * buying premium, rating, sharing a text, sending feedback, opening the privacy policy or the
 * publisher's other apps, or showing an about dialog. onCreate binds all eight views to the one
 * onClick, which dispatches by view id. It also loads a large ad into the layout using ad fields
 * inherited from the superclass.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AppConstants;
import com.android.appsupport.internal.ads.PurchaseListener;
import com.meldevex.mp3cutter.ringtonemaker.R;

import unnamed.PremiumPrefs;
import unnamed.AppUtils;

public class SettingsActivity extends SuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar();
        setContentView(R.layout.activity_settings);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_upgrade).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        findViewById(R.id.btn_more_apps).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        loadLargeAd(R.id.parent_ad_view, adOptions, largeAdListener);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitWithAd with the exit ad code instead of the default back handling,
        // so the system back key and the img_back button, which calls this method, take the same
        // exit path.
        exitWithAd(AppConstants.EXIT_AD_CODE);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing; the about dialog's feedback button has
        // its own listener.
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.btn_upgrade:
                requestUpgrade();
                break;
            case R.id.btn_rate:
                showRateDialog(false);
                break;
            case R.id.btn_share:
                shareApp(AppUtils.getShareText(getPackageName()));
                break;
            case R.id.btn_feedback:
                sendFeedbackEmail();
                break;
            case R.id.btn_privacy_policy:
                AppUtils.openUrl(this, AppConstants.PRIVACY_POLICY_URL);
                break;
            case R.id.btn_more_apps:
                AppUtils.openMoreApps(this, getString(R.string.text__publisher_name));
                break;
            case R.id.btn_about:
                showAboutDialog();
                break;
        }
    }

    private void showAboutDialog() {
        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // attaches the view.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_about_view, null);
        TextView appVersion = dialogView.findViewById(R.id.app_version);
        appVersion.setText("1.1.1");

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        // The dialog stays open when feedback is started from it; only the feedback action runs.
        dialogView.findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
            }
        });

        dialog.show();
    }

    /**
     * The argument is sent as plain EXTRA_TEXT through a chooser; any failure to start it is
     * swallowed, so the tap then does nothing.
     */
    public void shareApp(String url) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.text_share_via)));
        } catch (Throwable ignored) {
        }
    }

    private void requestUpgrade() {
        // testPostGetPremium(true) runs before the premium check on every upgrade tap, and the
        // purchase success callback calls it again with false.
        testPostGetPremium(true);

        // Already-premium users get the premium dialog instead of a purchase; the cast on null
        // picks the showPremiumDialog overload that takes a dismiss listener.
        if (PremiumPrefs.isPremium(this))
            showPremiumDialog((DialogInterface.OnDismissListener) null);
        else {
            purchasePremium(false, new PurchaseListener() {
                @Override
                public void onPurchaseSuccess(String idTrans, String id) {
                    testPostGetPremium(false);
                }

                @Override
                public void onPurchaseFailed() {

                }
            });
        }
    }
}
