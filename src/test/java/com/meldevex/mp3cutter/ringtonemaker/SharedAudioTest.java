/*
 * Checks that audio handed over by another app reaches the cutter screen. setUp resets the host,
 * starts its server and runs the splash once until the ffmpeg executor reports support, so every
 * test begins with ffmpeg present. The test makes a four-second tone, then passes a VIEW intent
 * and a SEND intent through open. open requires that exactly one activity, the cutter, matches
 * before starting it. Finally, a SEND with no stream extra must leave the cutter finishing.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.CutterAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SplashActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FFmpegExecutor;

/**
 * An audio file sent or opened from another app opens in the cutter.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedAudioTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        // the app was launched once before, so ffmpeg is in place
        AppHost.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.waitFor("ffmpeg", () -> FFmpegExecutor.getInstance(AppHost.app()).isSupported());
    }

    /**
     * Lets the system pick this app's screen for the intent, as the manifest's filters say, and
     * starts it.
     */
    private static CutterAudioActivity open(Intent intent) {
        // Matching follows the manifest's intent filters, so a second screen that also takes
        // audio/mpeg would fail the size check below.
        List<ResolveInfo> targets = AppHost.app().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, targets.size());
        assertEquals(CutterAudioActivity.class.getName(), targets.get(0).activityInfo.name);
        // Makes the intent explicit so the activity started is the one the query chose.
        intent.setClassName(AppHost.app(), targets.get(0).activityInfo.name);
        return AppHost.start(CutterAudioActivity.class, intent);
    }

    @Test
    public void sentOrOpenedAudioOpensInCutter() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/shared.mp3");
        CutAudioTest.generate(file, "sine=frequency=660:duration=4");
        Uri uri = Uri.fromFile(file);

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);
        for (Intent intent : new Intent[]{view, send}) {
            CutterAudioActivity cutter = open(intent);
            // The action is the failure message, telling which of the two intents the cutter
            // refused.
            assertFalse(intent.getAction(), cutter.isFinishing());
            TextView end = (TextView) cutter.findViewById(R.id.text_end);
            // the file's own length, read by ffmpeg
            AppHost.waitFor("the length of the shared file", () -> end.getText().toString().equals("00:04.0"));
        }

        // a send without a file: the cutter closes at once
        assertTrue(open(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")).isFinishing());
    }
}
