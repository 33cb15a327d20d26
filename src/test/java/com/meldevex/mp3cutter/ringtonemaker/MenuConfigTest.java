/*
 * Runs the menu against a local stub server whose config is either missing or the stock one with a
 * chosen version_code, then checks the dialogs and links the menu shows. serveConfig must come
 * before openMenu, because it points the HTTP proxy properties at the new server. openMenu then
 * waits for the menu's background work before any dialog is read. Each started server is tracked
 * so that tearDown can stop it.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.PromoAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import unnamed.PromoPrefs;

/**
 * The menu config (action 1001): the update dialog, the start promo and its interval, and the
 * exit promo or rate dialog on back.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuConfigTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Every server started by serveConfig in a test, stopped in tearDown.
     */
    private final List<StubServer> servers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Stops them even after a failed test, then starts AppHost's server again.
        for (StubServer server : servers) {
            server.stop();
        }
        AppHost.startServer();
    }

    /**
     * Serves the stock config with the given app version_code, or no config at all (404) for null.
     */
    private void serveConfig(Integer versionCode) throws Exception {
        File dir = temp.newFolder();
        if (versionCode != null) {
            // Reads the stock config from the project's stubs folder and replaces only
            // data.app.version_code.
            JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/server-data/action_1001.json").toPath()), UTF_8));
            config.getJSONObject("data").getJSONObject("app").put("version_code", versionCode);
            Files.write(new File(dir, "action_1001.json").toPath(), config.toString().getBytes(UTF_8));
        }
        // Port 0 takes any free port; getPort reads back the one chosen.
        StubServer server = StubServer.start(0, dir, new File("/usr/bin/ffmpeg"));
        servers.add(server);
        // These standard proxy properties send the app's plain HTTP requests through this server,
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    private static MenuActivity openMenu() throws Exception {
        MenuActivity menu = AppHost.start(MenuActivity.class, new Intent());
        // Waits on the named background work so that the config has been acted on before the
        // caller looks at dialogs.
        AppHost.waitForThreads("the menu config", "com.meldevex.mp3cutter.ringtonemaker.activity.FFmpegActivity");
        return menu;
    }

    private static String link() {
        // The data uri of the next started activity; if nothing was started, the null intent makes
        // this throw.
        return shadowOf(AppHost.app()).getNextStartedActivity().getDataString();
    }

    private static String promoTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.promo_title)).getText().toString();
    }

    @Test
    public void updateConfigShowsTheUpdateDialog_aFailedConfigNothing() throws Exception {
        serveConfig(null);
        MenuActivity menu = openMenu();
        // With no config, no dialog opens and the update row stays hidden, but more apps still
        // opens PromoAppActivity.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_update_app).getVisibility());
        menu.findViewById(R.id.btn_more_apps).performClick();
        AppHost.nextStarted(PromoAppActivity.class);

        // the app starts again, now with a newer version on the server
        AppHost.reset();
        // Version 4 is newer than the app's own 3, so the update dialog and row appear, and its
        // positive button opens the config's link.
        serveConfig(4);
        menu = openMenu();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(update.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Update available", "A new version of the app is ready to install.")));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_update_app).getVisibility());
        ((AlertDialog) update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("http://promo.localhost/apps/ringtone-maker", link());
    }

    @Test
    public void startPromoKeepsItsInterval_backOffersExitPromoOrRating() throws Exception {
        // version 3 is this app's own: no update, so the start promo is next
        serveConfig(3);
        // 1800001 ms is half an hour plus one millisecond before now, so the start promo is due.
        PromoPrefs.setLastShownTime(AppHost.app(), System.currentTimeMillis() - 1800001);
        MenuActivity menu = openMenu();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertEquals("Promo Two: Beat Pad", promoTitle(promo));
        // The start promo has no cancel button; install opens its link, and exit only closes the
        // dialog, leaving the menu running.
        assertEquals(View.GONE, promo.findViewById(R.id.promo_button_cancel).getVisibility());
        promo.findViewById(R.id.promo_button_install).performClick();
        assertEquals("http://promo.localhost/apps/two", link());
        promo.findViewById(R.id.promo_button_exit).performClick();
        assertFalse(promo.isShowing());
        assertFalse(menu.isFinishing());

        // shown just now: a menu opened right after shows no promo
        MenuActivity again = openMenu();
        // The same dialog is still the latest, so the second menu opened none of its own.
        assertSame(promo, ShadowDialog.getLatestDialog());
        // with no ad ever shown, the ad slot holds the config's house promo
        assertTrue(AppHost.texts(again.findViewById(R.id.parent_ad_view)).contains("Promo One: Sound Notes"));

        again.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Back first offers the exit promo; cancel keeps the menu open, while exit on the second
        // back finishes it.
        assertEquals("Promo Three: Alarm Tones", promoTitle(exit));
        exit.findViewById(R.id.promo_button_cancel).performClick();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.promo_button_exit).performClick();
        assertTrue(again.isFinishing());

        // with the exit promo's app installed, back asks for a rating instead
        AppHost.installPackage("com.example.promo.three");
        // Back on the first menu now shows a dialog with a rating bar instead of the exit promo.
        menu.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar));
    }
}
