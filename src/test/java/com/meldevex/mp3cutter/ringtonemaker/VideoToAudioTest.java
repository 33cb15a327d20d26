/*
 * Checks the video-to-audio path. A generated clip is registered in the video MediaStore, picked
 * through the menu's video button and saved by the cutter. The output must start with Cut_, hold
 * only an audio stream and last about as long as the clip. The tests also check that the cutter
 * finishes at once for a path that does not exist, and that the option picker, reached from the
 * media picker's mp_option button, walks into DCIM and hands the chosen file to the cutter. The
 * shared helpers come from CutAudioTest.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.CustomMediaPickerActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CustomOptionPickerActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CutterAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;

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
        // Two sources, a 3 s test picture and a 3 s sine, so the clip has both a video stream and
        // an audio stream.
        CutAudioTest.generate(video, "testsrc=duration=3:size=160x120", "sine=duration=3");
        // 3000 is the duration registered for the row, in milliseconds as MediaStore keeps it.
        CutAudioTest.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 3000);

        CutterAudioActivity cutter = CutAudioTest.pickFromMenu(R.id.btn_video2audio);
        File output = CutAudioTest.save(CutAudioTest.openSaveDialog(cutter));

        assertTrue(output.getName().startsWith("Cut_"));
        // Expects exactly "audio" for the stream codec types, so a video stream left in the output
        // would fail.
        assertEquals("audio", CutAudioTest.probe(output, "stream=codec_type"));
        // The duration comes back as text in seconds; 0.3 s of slack around the 3 s clip.
        assertEquals(3.0, Double.parseDouble(CutAudioTest.probe(output, "format=duration")), 0.3);

        // a video deleted after it was listed: the cutter closes at once
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/deleted.mp4");
        // Uses the same "output" extra that the second test reads from the picker's cutter intent:
        // a list holding one path.
        Intent intent = new Intent(AppHost.app(), CutterAudioActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Collections.singletonList(gone.getPath())));
        assertTrue(AppHost.start(CutterAudioActivity.class, intent).isFinishing());
    }

    /**
     * The picker's browse button: the option picker walks the folders and a video in one of them
     * goes to the cutter like a picked row.
     */
    @Test
    public void optionPickerWalksFoldersToAVideo() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        CutAudioTest.generate(video, "testsrc=duration=2:size=160x120", "sine=duration=2");
        CutAudioTest.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 2000);
        // Clicks through menu, media picker and option picker; follow is given the class of the
        // screen that each click should have started.
        AppHost.start(MenuActivity.class, new Intent(Intent.ACTION_MAIN)).findViewById(R.id.btn_video2audio).performClick();
        AppHost.follow(CustomMediaPickerActivity.class).findViewById(R.id.mp_option).performClick();
        CustomOptionPickerActivity options = AppHost.follow(CustomOptionPickerActivity.class);
        RecyclerView list = (RecyclerView) options.findViewById(R.id.recycler_listView);
        // Rows are tapped by their shown name: DCIM opens the folder, then clip.mp4 picks the
        // video.
        tapRow(list, "DCIM");
        tapRow(list, "clip.mp4");
        assertEquals(Collections.singletonList(video.getPath()),
                AppHost.nextStarted(CutterAudioActivity.class).getStringArrayListExtra("output"));
    }

    private static void tapRow(RecyclerView list, String name) {
        // Runs pending work first so the rows reflect the previous tap.
        AppHost.idle();
        // Only rows currently laid out are searched, so a name scrolled off the list counts as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.mp_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
