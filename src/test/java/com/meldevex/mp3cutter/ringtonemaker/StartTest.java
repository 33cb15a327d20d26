/*
 * Tests the start-up path against a database that setUp seeds with two entries having a name and
 * path but no duration: one for an mp3 made by ffmpeg with an artist tag, one for a file never
 * created. launch starts the splash with a custom action, waits for it to finish, and returns the
 * action of the menu it started. The first test checks the analysed fields, the dropped entry and
 * the download URL chosen by CPU ABI. The second points the HTTP proxy port at a server lacking
 * the binary and checks that the splash still reaches the menu.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SplashActivity;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.ApiUrls;
import unnamed.AudioDatabase;

/**
 * Start: the splash downloads ffmpeg, analyses the saved files that have no duration yet, drops
 * the entries of files that are gone, and opens the menu with the launch action.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Passed through the splash to the menu; both tests compare the menu's action with it.
     */
    private static final String ACTION = "com.meldevex.mp3cutter.ringtonemaker.CUT_AUDIO";
    private AudioDatabase database;
    private String pending;
    private String missing;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        // a file the app saved but could not analyse yet, and one the user deleted since
        File dir = new File(Environment.getExternalStorageDirectory(), "MyMP3Cutter/audio");
        // The folder must exist for ffmpeg to write tone.mp3; deleted.mp3 is never created, so its
        // entry points at nothing.
        dir.mkdirs();
        pending = new File(dir, "tone.mp3").getPath();
        missing = new File(dir, "deleted.mp3").getPath();
        // Four seconds of 440 Hz sine with an artist tag; the sine source's mono 44100 Hz output
        // is what the first test expects to read back.
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=4",
                "-metadata", "artist=Tester", "-y", pending);
        database = AudioDatabase.getInstance(AppHost.app());
        for (String path : new String[]{pending, missing}) {
            AudioParameters parameters = new AudioParameters();
            parameters.setPath(path);
            parameters.setName(new File(path).getName());
            // Saved without a duration, which stays 0 until analysed, as the second test checks
            // after a failed download.
            database.save(parameters);
        }
    }

    /**
     * Starts the splash with the given launch action, waits until it finishes, and gives the
     * action of the menu it opened.
     */
    private String launch() throws Exception {
        SplashActivity splash = AppHost.start(SplashActivity.class, new Intent(ACTION));
        AppHost.waitFor("the splash to finish", () -> {
            // Advances the host by 1000 before each check, so the splash's delayed steps can
            // complete without real waiting.
            AppHost.advance(1000);
            return splash.isFinishing();
        });
        return AppHost.nextStarted(MenuActivity.class).getAction();
    }

    @Test
    public void splashAnalysesPendingTracksAndOpensMenu() throws Exception {
        assertEquals(ACTION, launch());

        AudioParameters analysed = database.findParameters(pending);
        assertNotNull(analysed);
        // Allows 100 ms of slack around the 4000 ms tone.
        assertEquals(4000, analysed.getDurationMs(), 100);
        assertEquals(1, analysed.getChannels());
        assertEquals("44100Hz", analysed.getSampleRate());
        assertEquals("Tester", analysed.getArtist());
        // the entry of the deleted file is gone
        assertNull(database.findParameters(missing));

        // ffmpeg came from the build of the device's ABI: Robolectric's device is ARM
        String abi = Build.CPU_ABI;
        assertTrue(ApiUrls.buildDownloadUrl().endsWith("/arm/ffmpeg"));
        // CPU_ABI is a static final field, so it is set by reflection; finally puts the ARM value
        // back for later tests.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        try {
            assertTrue(ApiUrls.buildDownloadUrl().endsWith("/x86/ffmpeg"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        }
    }

    @Test
    public void splashGoesOnToMenuWhenFfmpegCannotBeDownloaded() throws Exception {
        // a download server without the binary: its path answers 404
        StubServer empty = StubServer.start(0, new File("stubs/server-data"), new File("no-such-ffmpeg"));
        // Points the http.proxyPort property at the empty server, whose port is read back because
        // 0 was passed.
        System.setProperty("http.proxyPort", String.valueOf(empty.getPort()));
        try {
            assertEquals(ACTION, launch());
        } finally {
            empty.stop();
            // Restarts the usual server so later tests download from it again.
            AppHost.startServer();
        }
        // nothing was analysed
        assertEquals(0, database.findParameters(pending).getDurationMs());
    }
}
