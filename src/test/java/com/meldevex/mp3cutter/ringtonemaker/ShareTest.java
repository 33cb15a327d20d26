package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.meldevex.mp3cutter.ringtonemaker.activity.SaveActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileUtils;

/**
 * Sharing a result from the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharesTheResultAsAnAudioStream() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        // The reset and server start happen inside the test because this class has no setUp.
        File audio = AppHost.tone(new File(FileUtils.getOutputDir(AppHost.app()), "tone.mp3"), 2);
        SaveActivity screen = AppHost.resultScreen(audio);
        screen.findViewById(R.id.btn_more).performClick();

        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // Comparing with Uri.fromFile requires the stream to be the tone's plain file uri, not a
        // content uri.
        assertEquals(Uri.fromFile(audio), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
