package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.meldevex.mp3cutter.ringtonemaker.activity.CutterAudioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Video to audio: a video picked from the menu's video list is saved by the cutter as audio only.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
    }

    @Test
    public void savesSoundOfPickedVideo() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        CutAudioTest.generate(video, "testsrc=duration=3:size=160x120", "sine=duration=3");
        CutAudioTest.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 3000);

        CutterAudioActivity cutter = CutAudioTest.pickFromMenu(R.id.btn_video2audio);
        File output = CutAudioTest.save(CutAudioTest.openSaveDialog(cutter));

        assertTrue(output.getName().startsWith("Cut_"));
        assertEquals("audio", CutAudioTest.probe(output, "stream=codec_type"));
        assertEquals(3.0, Double.parseDouble(CutAudioTest.probe(output, "format=duration")), 0.3);

        // a video deleted after it was listed: the cutter closes at once
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/deleted.mp4");
        Intent intent = new Intent(AppHost.app(), CutterAudioActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Collections.singletonList(gone.getPath())));
        assertTrue(AppHost.start(CutterAudioActivity.class, intent).isFinishing());
    }
}
