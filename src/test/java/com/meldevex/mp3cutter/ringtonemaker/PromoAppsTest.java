/*
 * Checks the more-apps screen reached from the menu, where the promo list is fetched and each
 * row's button either opens a store link or launches an app already on the device. The second test
 * starts a StubServer over an empty temporary folder and points the JVM-wide http.proxyPort
 * property at it, so the fetch finds no list. tearDown stops that server when one was started and
 * calls AppHost.startServer again before the next test.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.PromoAppActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * More apps: the promo list from the server, each row installing or opening its app.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoAppsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Only the empty-list test sets this; otherwise it stays null, which is why tearDown checks
     * it.
     */
    private StubServer emptyServer;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (emptyServer != null) {
            emptyServer.stop();
        }
        AppHost.startServer();
    }

    /**
     * Opens the menu and clicks its more-apps button, then returns the promo activity that click
     * starts.
     */
    private static PromoAppActivity openMoreApps() throws Exception {
        MenuActivity menu = AppHost.start(MenuActivity.class, new Intent());
        menu.findViewById(R.id.btn_more_apps).performClick();
        return AppHost.follow(PromoAppActivity.class);
    }

    private static TextView installButton(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.btn_install);
    }

    @Test
    public void rowsOpenTheStoreLinkOrLaunchTheInstalledApp() throws Exception {
        String installed = "com.example.promo.two";
        // The second promo package is made to look installed and gets a launcher activity, so its
        // row should offer Open. The other rows stay uninstalled and offer Install.
        AppHost.installPackage(installed);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = installed;
        resolve.activityInfo.name = installed + ".Main";
        // The resolve info is registered for exactly the MAIN/LAUNCHER intent limited to that
        // package, so the launch can resolve to the .Main component.
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(launcher, resolve);

        PromoAppActivity screen = openMoreApps();
        RecyclerView list = screen.findViewById(R.id.recycler_list);
        // The test waits for exactly three rows, the count of the served list, before reading
        // titles.
        AppHost.waitFor("the promo list", () -> list.getChildCount() == 3);
        assertEquals("Promo One: Sound Notes", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        assertEquals(screen.getString(R.string.dialog_button_install), installButton(list, 0).getText().toString());
        // An uninstalled row's button starts ACTION_VIEW on that app's store link.
        installButton(list, 0).performClick();
        Intent link = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://promo.localhost/apps/one", link.getDataString());

        assertEquals(screen.getString(R.string.dialog_button_open), installButton(list, 1).getText().toString());
        // The installed row's button launches the registered component by package and class name.
        installButton(list, 1).performClick();
        Intent launch = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(installed, launch.getComponent().getPackageName());
        assertEquals(installed + ".Main", launch.getComponent().getClassName());
    }

    @Test
    public void withoutAPromoListTheScreenStaysEmptyAndWorks() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort. The new temporary
        // folder is empty, so there is no promo list to serve.
        emptyServer = StubServer.start(0, temp.newFolder(), new File("/usr/bin/ffmpeg"));
        System.setProperty("http.proxyPort", String.valueOf(emptyServer.getPort()));

        PromoAppActivity screen = openMoreApps();
        // Waits on the tab view's loading thread by class name, so the item count is read only
        // after the fetch has ended.
        AppHost.waitForThreads("the promo list", "com.meldevex.mp3cutter.ringtonemaker.tabview.PromoAppTabView");
        // An empty result leaves zero items and the screen open, and the back icon still finishes
        // it.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_list)).getAdapter().getItemCount());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
