/*
 * Exercises each button of the settings screen, opened from the menu's settings icon. Each tap
 * reads the next activity the shadow application was asked to start, or the latest dialog when a
 * button shows one instead. setUp waits for the menu's FFmpegActivity thread before opening
 * settings, and tearDown calls c.setPaidForTestsOnly with null, the opposite of the upgrade test's
 * call with an order id.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.android.appsupport.internal.ads.AppConstants;
import com.anjlab.android.iab.v3.c;
import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PremiumPrefs;

/**
 * Settings, opened from the menu's settings icon: upgrade, rate, share, feedback, privacy policy,
 * more apps and about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Package name used for the expected store links and for reading the installed version name.
     */
    private static final String PKG = "com.meldevex.mp3cutter.ringtonemaker";
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        MenuActivity menu = AppHost.start(MenuActivity.class, new Intent());
        // the menu's own dialogs (start promo) come first, so the latest dialog is the settings' one
        AppHost.waitForThreads("the menu to prepare", "com.meldevex.mp3cutter.ringtonemaker.activity.FFmpegActivity");
        menu.findViewById(R.id.img_settings).performClick();
        settings = AppHost.follow(SettingsActivity.class);
    }

    @After
    public void tearDown() {
        c.setPaidForTestsOnly(null);
    }

    /**
     * Returns null when no activity was started, which the tests use to tell a dialog-only or
     * no-op tap from one that launches something.
     */
    private Intent tap(int id) {
        settings.findViewById(id).performClick();
        AppHost.idle();
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /**
     * Picks a rating as the user's touch reports it, then taps OK.
     */
    private Intent rate(Dialog dialog, float stars) {
        RatingBar bar = dialog.findViewById(R.id.rating_bar);
        // The listener is called with fromUser true, as a touch reports it; calling setRating on
        // the bar would report fromUser false instead.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        dialog.findViewById(R.id.btn_ok).performClick();
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    private static String dialogTexts() {
        // Collects every text under the latest dialog's decor view, so a message can be found
        // wherever the layout puts it.
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void upgradeRecordsPremiumOnlyForAPaidPurchase() {
        // Without a paid purchase, the upgrade tap must leave premium off.
        tap(R.id.btn_upgrade);
        assertFalse(PremiumPrefs.isPremium(settings));

        // After the call with an order id, one upgrade tap turns premium on. A further tap shows
        // the premium-active message instead.
        c.setPaidForTestsOnly("order-1");
        tap(R.id.btn_upgrade);
        assertTrue(PremiumPrefs.isPremium(settings));
        tap(R.id.btn_upgrade);
        assertTrue(dialogTexts().contains(settings.getString(R.string.dialog_message_premium_active)));
    }

    @Test
    public void buttonsOpenTheirTargets_andMissingHandlersAreHarmless() throws Exception {
        String mail = settings.getString(R.string.text_publisher_mail);
        // Rate starts nothing by itself; it only shows the rating dialog.
        assertNull(tap(R.id.btn_rate));
        Dialog rateDialog = ShadowDialog.getLatestDialog();
        // A 2-star pick leads to the publisher mail with a subject starting with the app name. A
        // 5-star pick on the same dialog object leads to this package's store page.
        Intent low = rate(rateDialog, 2f);
        assertEquals(mail, low.getDataString());
        assertTrue(low.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(settings.getString(R.string.app_name)));
        assertEquals("market://details?id=" + PKG, rate(rateDialog, 5f).getDataString());

        Intent chooser = tap(R.id.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must end with this package's store details path, whatever text comes
        // before it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PKG));

        assertEquals(mail, tap(R.id.btn_feedback).getDataString());
        Intent privacy = tap(R.id.btn_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AppConstants.PRIVACY_POLICY_URL, privacy.getDataString());
        assertEquals("market://search?q=pub:" + settings.getString(R.string.text__publisher_name),
                tap(R.id.btn_more_apps).getDataString());

        // About starts nothing and shows a dialog containing the installed version name.
        assertNull(tap(R.id.btn_about));
        assertTrue(dialogTexts().contains(settings.getPackageManager().getPackageInfo(PKG, 0).versionName));

        // no app on the device handles mail, store, web or share intents: every tap is a no-op
        shadowOf(AppHost.app()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. Each tap must still start nothing and not throw, and the screen must
        // stay open.
        for (int id : new int[]{R.id.btn_share, R.id.btn_feedback, R.id.btn_privacy_policy, R.id.btn_more_apps}) {
            assertNull(tap(id));
        }
        // The 5-star pick in the rating dialog, which opened the store before, must also start
        // nothing now.
        assertNull(rate(rateDialog, 5f));
        assertFalse(settings.isFinishing());
    }
}
