/*
 * Drives a three-task save through SaveActivity and SaveService with a real ffmpeg. A long first
 * task keeps the queue busy while the in-progress list is opened from the result screen and one
 * waiting task is cancelled there. The running task is then cancelled, and the queue finishes the
 * remaining one. The service from the first runService call is passed back on each later call, so
 * every step works with the same service, and the output files show which tasks ran.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.InProgressActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SaveActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SaveService;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FFmpegExecutor;
import unnamed.FileUtils;

/**
 * In progress: the tasks waiting in SaveService, listed from the result screen's task link and
 * cancelled there; then the running task cancelled from the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InProgressTest {

    /**
     * Runs even after a failure, so the hour-long first task cannot keep ffmpeg busy for the next
     * test.
     */
    @After
    public void tearDown() {
        // no hour-long ffmpeg outlives a failed test
        FFmpegExecutor.getInstance(AppHost.app()).cancel();
    }

    /**
     * A save task as the cutter hands it to SaveActivity.
     */
    private static AudioParameters task(File input, long durationMs, String outputName) {
        AudioParameters task = new AudioParameters();
        // Name, duration and size come from the given file, while format, bitrate, sample rate and
        // the two flags are the same for every task here.
        task.setFileInfo(input.getPath(), input.getName(), "mp3", "64kbps", "44100Hz", durationMs,
                input.length(), true, true);
        // Ends at the full duration, so each task covers the whole input.
        task.setEndMs(durationMs);
        task.setOutputPath(new File(FileUtils.getDirectory(AppHost.app(), "MyMP3Cutter/audio"), outputName).getPath());
        // The output name doubles as the queue id, which keeps the three tasks apart.
        task.setQueueId(outputName);
        return task;
    }

    @Test
    public void listsQueuedTasksCancelsOneThenStopsTheRunningOne() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        File clip = AppHost.tone(new File(Environment.getExternalStorageDirectory(), "Music/clip.mp3"), 5);
        File hour = new File(clip.getParent(), "hour.mp3");
        // -stream_loop 719 plays the clip 720 times: 720 × 5 s = 3600 s, matching the 3600000 ms
        // given to the first task; -c copy only copies the stream, so building it is quick.
        AppHost.run("ffmpeg", "-v", "error", "-stream_loop", "719", "-i", clip.getPath(), "-c", "copy", hour.getPath());
        ArrayList<AudioParameters> tasks = new ArrayList<>(Arrays.asList(task(hour, 3600000, "first.mp3"),
                task(clip, 5000, "second.mp3"), task(clip, 5000, "third.mp3")));
        // a changed volume makes the first a re-encoding of the hour, which runs long
        tasks.get(0).setVolume(0.5f);
        // The tasks reach SaveActivity under the data_1 extra, as the cutter sends them.
        SaveActivity save = AppHost.start(SaveActivity.class,
                new Intent(AppHost.app(), SaveActivity.class).putParcelableArrayListExtra("data_1", tasks));
        // A null service means a new one is created; that instance is kept and reused below.
        SaveService service = AppHost.runService(SaveService.class, null);
        TextView name = (TextView) save.findViewById(R.id.text_name);
        TextView location = (TextView) save.findViewById(R.id.text_location);
        AppHost.waitFor("the first task", () -> name.getText().toString().equals("first.mp3"));
        // ffmpeg's progress lines reach the screen as a rising percentage
        ProgressBar bar = (ProgressBar) save.findViewById(R.id.progress_bar);
        AppHost.waitFor("progress", () -> bar.getProgress() > 0);
        int seen = bar.getProgress();
        AppHost.waitFor("rising progress", () -> bar.getProgress() > seen);
        // Two of the three tasks are waiting while the first runs, so the count reads 2.
        assertEquals(save.getString(R.string.text_n_task_processing, "2"), location.getText().toString());

        // The task link lists what SaveService reports waiting; cancelling one dequeues it.
        location.performClick();
        InProgressActivity queue = AppHost.follow(InProgressActivity.class);
        // The same service is run again after the list opens, before its rows are read.
        AppHost.runService(SaveService.class, service);
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.recycler_list);
        assertEquals(Arrays.asList("second.mp3", "third.mp3"), AppHost.names(list));
        // The first row is second.mp3, so this cancels it.
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        AppHost.runService(SaveService.class, service);
        assertEquals(Arrays.asList("third.mp3"), AppHost.names(list));
        // With one task left waiting, the result screen's count has to drop from 2 to 1.
        AppHost.waitFor("the service's count", () -> location.getText().toString()
                .equals(save.getString(R.string.text_n_task_processing, "1")));

        // Cancel on the result screen stops the running ffmpeg; the queue goes on with the third.
        save.findViewById(R.id.btn_cancel_conversion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView title = (TextView) save.findViewById(R.id.text_title);
        FFmpegExecutor ffmpeg = FFmpegExecutor.getInstance(AppHost.app());
        // Waiting for both ffmpeg to stop and the success title ensures the third task has
        // finished, not just that the first was stopped.
        AppHost.waitFor("the third task", () -> !ffmpeg.isRunning() && title.getText().toString()
                .equals(save.getString(R.string.text_convert_sucessfully)));
        File first = new File(tasks.get(0).getOutputPath());
        File third = new File(tasks.get(2).getOutputPath());
        // The cancelled first and the dequeued second leave no output; only the third writes its
        // file.
        assertFalse(first.exists());
        assertFalse(new File(tasks.get(1).getOutputPath()).exists());
        assertTrue(third.exists());

        // Cancelling the third from the list, now that it is no longer queued, changes nothing.
        long length = third.length();
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        AppHost.runService(SaveService.class, service);
        // An unchanged length shows that no new run of the third task rewrote the file.
        assertEquals(length, third.length());
        assertFalse(ffmpeg.isRunning());
        assertEquals(Arrays.asList(), AppHost.names(list));
    }
}
