/*
 * Runs a full audio cut. The menu opens the audio picker, its only row opens the cutter, start and
 * end are typed into dialogs, and the save dialog hands off to SaveActivity and SaveService, which
 * run ffmpeg for real. setUp uses ffmpeg through AppHost.run to make a six-second 440 Hz sine in
 * the app's output folder and lists it in a fake MediaStore. The static helpers run in the order
 * generate, addMedia, pickFromMenu or openCutter, openSaveDialog, save, and other test classes
 * call them too. probe and meanVolume measure outputs with ffprobe and ffmpeg, so a second save
 * with the volume lowered can be shown to be quieter and of the same length.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.CustomMediaPickerActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CutterAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SaveActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SaveService;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.widget.MediaTimeView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.FFmpegExecutor;

/**
 * Cut audio: menu, audio picker, cutter, save dialog, SaveActivity and SaveService running ffmpeg.
 * The static helpers also drive the video-to-audio and shared-file tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CutAudioTest {
    /**
     * The source song, set up in setUp; the first save must land in its folder.
     */
    private File input;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        // a song cut before, lying in the app's own output folder
        File dir = new File(Environment.getExternalStorageDirectory(), "MyMP3Cutter/audio");
        input = new File(dir, "song.mp3");
        generate(input, "sine=frequency=440:duration=6");
        // The listed duration of 6000 ms matches the six-second sine just generated.
        addMedia(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, input, 6000);
    }

    /**
     * Each argument becomes a lavfi source, so "sine=frequency=440:duration=6" turns into -f lavfi
     * -i with that source. -shortest stops at the shortest of several sources, -v error keeps the
     * log quiet, -y overwrites, and the file's extension picks the format.
     */
    static void generate(File file, String... lavfiInputs) throws Exception {
        file.getParentFile().mkdirs();
        ArrayList<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String source : lavfiInputs) {
            command.add("-f");
            command.add("lavfi");
            command.add("-i");
            command.add(source);
        }
        for (String option : new String[]{"-shortest", "-v", "error", "-y", file.getPath()}) {
            command.add(option);
        }
        AppHost.run(command.toArray(new String[0]));
    }

    /**
     * Grants storage access and lists the file in the MediaStore as the system's scanner would.
     */
    static void addMedia(Uri table, File file, long durationMs) {
        // Reading the media list needs storage access, so every caller of addMedia gets both
        // permissions along with the row.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeProvider.install("media");
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_size", file.length());
        row.put("duration", durationMs);
        // date_added is stored in seconds, hence the milliseconds divided by 1000.
        row.put("date_added", System.currentTimeMillis() / 1000);
        AppHost.app().getContentResolver().insert(table, row);
    }

    /**
     * From the menu's button through the picker's only row to the cutter, once it knows the length.
     */
    static CutterAudioActivity pickFromMenu(int buttonId) throws Exception {
        MenuActivity menu = AppHost.start(MenuActivity.class, new Intent(Intent.ACTION_MAIN));
        // The button is pressed only after FFmpegExecutor reports that ffmpeg is supported.
        AppHost.waitFor("ffmpeg", () -> FFmpegExecutor.getInstance(AppHost.app()).isSupported());
        menu.findViewById(buttonId).performClick();
        CustomMediaPickerActivity picker = AppHost.follow(CustomMediaPickerActivity.class);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_listView);
        AppHost.waitFor("the media list", () -> list.getChildCount() > 0);
        // Exactly one item must be listed: the single file that the caller added.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        return openCutter();
    }

    static CutterAudioActivity openCutter() throws Exception {
        CutterAudioActivity cutter = AppHost.follow(CutterAudioActivity.class);
        MediaTimeView end = (MediaTimeView) cutter.findViewById(R.id.text_end);
        // The cutter is returned only once the end view holds a positive duration, so later time
        // entries and ranges work against the real length.
        AppHost.waitFor("the cutter to read the length", () -> end.getDurationMs() > 0);
        return cutter;
    }

    /**
     * Types a time into the start or end view's dialog, as the user does.
     */
    private static void setTime(CutterAudioActivity cutter, int id, String time) {
        cutter.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time dialog's field is found as the first EditText in its layout rather than by id.
        findEditText(dialog.getWindow().getDecorView()).setText(time);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Depth-first over the view tree, returning the first EditText in child order, or null if
     * there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop condition also acts as the type check, so a leaf that is not an EditText skips
        // the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Dialog openSaveDialog(CutterAudioActivity cutter) {
        cutter.findViewById(R.id.btn_process).performClick();
        AppHost.idle();
        // The latest dialog is the save dialog that the process button just opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Accepts the save dialog; SaveActivity gets the cutter's intent as it crosses a process
     * boundary (parcelled), SaveService runs the job, and the result screen plays the output.
     */
    static File save(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.btn_process).performClick();
        // The started intent is parcelled and read back before use, so its extras must survive
        // parcelling as they would across processes.
        Intent intent = AppHost.parcelled(AppHost.nextStarted(SaveActivity.class));
        // "data_1" holds the AudioParameters list, and the first entry's output path says where
        // the saved file will be.
        ArrayList<AudioParameters> data = intent.getParcelableArrayListExtra("data_1");
        File output = new File(data.get(0).getOutputPath());
        // The player is told the output lasts 3000 ms, so the result screen can play it without
        // decoding the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(output.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        SaveActivity screen = AppHost.start(SaveActivity.class, intent);
        AppHost.runService(SaveService.class, null);
        TextView title = (TextView) screen.findViewById(R.id.text_title);
        // Success shows when the title switches to the converted-successfully text after
        // SaveService has run.
        AppHost.waitFor("the done event", () -> title.getText().toString().equals(
                screen.getString(R.string.text_convert_sucessfully)));
        assertTrue(AppHost.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.text_location, output.getPath())));
        View play = screen.findViewById(R.id.img_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Pressing play shows pause and hides play.
        play.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_pause).getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        return output;
    }

    static String probe(File file, String entries) throws Exception {
        // csv=p=0 prints only values, with no section name, so "format=duration" yields just the
        // seconds as a number.
        return AppHost.run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                file.getPath()).trim();
    }

    private static double meanVolume(File file) throws Exception {
        String log = AppHost.run("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // volumedetect logs a line such as "mean_volume: -20.3 dB"; the group captures the signed
        // number, and the log is the assertion message if it is missing.
        Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(log);
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void cutsSelectedRangeFromMenu() throws Exception {
        CutterAudioActivity cutter = pickFromMenu(R.id.btn_cut_audio);
        // Start 1.0 s and end 4.0 s give a range of 3.0 s, shown as 00:03.0.
        setTime(cutter, R.id.text_start, "00:01.0");
        setTime(cutter, R.id.text_end, "00:04.0");
        assertEquals("00:03.0", ((TextView) cutter.findViewById(R.id.text_range)).getText().toString());

        Dialog dialog = openSaveDialog(cutter);
        EditText name = (EditText) dialog.findViewById(R.id.edit_text);
        View process = dialog.findViewById(R.id.btn_process);
        // The default name is Cut_, eight digits, an underscore, six digits and .mp3.
        assertTrue(name.getText().toString(), name.getText().toString().matches("Cut_\\d{8}_\\d{6}\\.mp3"));
        assertTrue(process.isEnabled());
        // an empty name, then the name of the file being cut, which lies in the output folder
        name.setText("");
        assertFalse(process.isEnabled());
        name.setText("song");
        assertFalse(process.isEnabled());
        // "song" becomes song.mp3, which already lies in the output folder, so the field shows the
        // file-exists error and process stays disabled.
        assertEquals(cutter.getString(R.string.dialog_message_file_exists, "song.mp3"), name.getError().toString());
        name.setText("ringtone");
        assertTrue(process.isEnabled());

        File cut = save(dialog);
        // The output lands next to the input under the typed name plus .mp3.
        assertEquals(new File(input.getParentFile(), "ringtone.mp3"), cut);
        // The cut must last 3 s within 0.3 s.
        assertEquals(3.0, Double.parseDouble(probe(cut, "format=duration")), 0.3);

        // second phase: with the volume lowered to about half the cut is re-encoded, not copied
        SeekBar volume = (SeekBar) cutter.findViewById(R.id.adv_seekbar);
        // A down and then an up at the bar's centre set the progress to about half, checked as 50
        // within 5.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            volume.dispatchTouchEvent(MotionEvent.obtain(now, now, action, volume.getWidth() / 2f,
                    volume.getHeight() / 2f, 0));
        }
        assertEquals(50, volume.getProgress(), 5);
        File quieter = save(openSaveDialog(cutter));
        assertEquals(3.0, Double.parseDouble(probe(quieter, "format=duration")), 0.3);
        // Scaling the amplitude by one half lowers the mean volume by about 6 dB, and the check
        // asks for more than 4 dB below the first cut.
        assertTrue("the lowered volume was not applied", meanVolume(quieter) < meanVolume(cut) - 4);
    }
}
