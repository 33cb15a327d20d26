/*
 * Places generated tones on the device as MediaStore rows in a FakeProvider, with matching track
 * and player info in Robolectric's shadows. It then merges them through the menu, picker, merge
 * screen, cutter and SaveService. The helpers follow the screens in order: pick opens the picker
 * from the menu and checks rows, done opens the merge screen, and merge saves and returns
 * ffprobe's duration of the output. setUp must finish with ffmpeg supported before any merge.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.ConcatAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CustomMediaPickerActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CutterAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SaveActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SaveService;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.FFmpegExecutor;
import unnamed.FileUtils;

/**
 * Merge audio: files picked in the menu's merge picker, one trimmed in the cutter, joined by
 * SaveService into one file as long as the parts.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeAudioTest {
    /**
     * Opened once in setUp; every pick starts from it.
     */
    private MenuActivity menu;
    /**
     * Null until the first merge; later merges pass it back so that one service handles every
     * save.
     */
    private SaveService service;
    /**
     * Counter that gives each media row a larger date_added than the one before.
     */
    private int added;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        // Registered under the media authority, so MediaStore reads and writes in this test go to
        // its in-memory tables.
        FakeProvider.install("media");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu = AppHost.start(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
        // The merges below need ffmpeg, so setUp waits until it reports itself supported.
        AppHost.waitFor("ffmpeg", () -> FFmpegExecutor.getInstance(AppHost.app()).isSupported());
    }

    /**
     * A generated tone as the device knows it: a media row, an audio track, a playable path.
     */
    private File audio(String name, int seconds) throws Exception {
        File file = AppHost.tone(new File(Environment.getExternalStorageDirectory(), "Music/" + name), seconds);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_size", file.length());
        // Duration in milliseconds: 4 seconds is stored as 4000.
        row.put("duration", seconds * 1000);
        row.put("date_added", ++added);
        menu.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // A .wav gets the raw audio mime type and everything else mpeg, which gives the test its
        // mixed-format case.
        MediaFormat format = MediaFormat.createAudioFormat(
                name.endsWith(".wav") ? "audio/raw" : "audio/mpeg", 44100, 1);
        // Microseconds as a long: seconds * 1000000 as an int would overflow past 2147 seconds.
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        // Both the extractor and the player are told about the file, so reading its track and its
        // duration through the shadows works.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[0]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    private static View row(RecyclerView list, int nameId, String name) {
        // Searches only the children currently laid out, and returns null when no row shows the
        // name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first: the first EditText found in child order wins; a plain view with no children
        // gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The menu's merge button, then the picker with the named rows checked in order.
     */
    private CustomMediaPickerActivity pick(String... names) throws Exception {
        menu.findViewById(R.id.btn_merge_audio).performClick();
        CustomMediaPickerActivity picker = AppHost.follow(CustomMediaPickerActivity.class);
        RecyclerView files = (RecyclerView) picker.findViewById(R.id.recycler_listView);
        // All named rows must be present before any is checked, and they are checked in the order
        // given.
        AppHost.waitFor("the picker's rows", () -> Arrays.stream(names)
                .allMatch(name -> row(files, R.id.mp_name, name) != null));
        for (String name : names) {
            row(files, R.id.mp_name, name).findViewById(R.id.mp_checkbox).performClick();
        }
        return picker;
    }

    /**
     * The picker's done button: the merge screen lists what it could read.
     */
    private ConcatAudioActivity done(CustomMediaPickerActivity picker) throws Exception {
        picker.findViewById(R.id.img_done).performClick();
        ConcatAudioActivity concat = AppHost.follow(ConcatAudioActivity.class);
        // At least one row means the screen has finished reading the picked files.
        AppHost.waitFor("the merge list", () -> list(concat).getChildCount() > 0);
        return concat;
    }

    private static RecyclerView list(ConcatAudioActivity concat) {
        return (RecyclerView) concat.findViewById(R.id.recycler_list);
    }

    /**
     * The merge button, the save dialog with the given name, then the result screen while
     * SaveService runs ffmpeg; gives the output's duration as ffprobe reads it.
     */
    private double merge(ConcatAudioActivity concat, String fileName) throws Exception {
        concat.findViewById(R.id.btn_process).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(fileName);
        // This is the dialog's own process button, not the merge screen's, even though both use
        // the same id.
        dialog.findViewById(R.id.btn_process).performClick();
        SaveActivity save = AppHost.follow(SaveActivity.class);
        // Keeps the returned service for the next merge.
        service = AppHost.runService(SaveService.class, service);
        TextView title = (TextView) save.findViewById(R.id.text_title);
        AppHost.waitFor("the merge", () -> title.getText().toString()
                .equals(save.getString(R.string.text_convert_sucessfully)));
        File output = new File(FileUtils.getDirectory(save, "MyMP3Cutter/audio"), fileName);
        // ffprobe prints only the duration in seconds, which is trimmed and parsed.
        return Double.parseDouble(AppHost.run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", output.getPath()).trim());
    }

    @Test
    public void mergesPickedFilesTrimmedOrNotIntoOneAsLongAsTheParts() throws Exception {
        audio("a.mp3", 4);
        File b = audio("b.mp3", 3);
        audio("c.wav", 2);
        File gone = audio("gone.mp3", 5);

        // One format: a picked file deleted before the merge screen reads it is left out; b is
        // trimmed to 1.0-3.0 in the cutter; the parts are joined by stream copy from a list file.
        CustomMediaPickerActivity picker = pick("a.mp3", "gone.mp3", "b.mp3");
        // Deleted after being picked but before done, so the merge screen cannot read it and lists
        // only a and b.
        gone.delete();
        ConcatAudioActivity concat = done(picker);
        // Each row reads name, then duration: a is 4 s and b is 3 s.
        assertEquals(Arrays.asList("a.mp3", "00:04.0", "b.mp3", "00:03.0"), AppHost.texts(list(concat)));
        row(list(concat), R.id.text_name, "b.mp3").performClick();
        Intent cut = AppHost.nextStarted(CutterAudioActivity.class);
        // The cutter is opened as part of the merge, not for a single convert.
        assertFalse(cut.getBooleanExtra("single_convert", true));
        CutterAudioActivity cutter = AppHost.start(CutterAudioActivity.class, cut);
        cutter.findViewById(R.id.text_start).performClick();
        AlertDialog start = (AlertDialog) ShadowDialog.getLatestDialog();
        // Start moves to 1.0 s of b's 3.0 s.
        editText(start.getWindow().getDecorView()).setText("00:01.0");
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        cutter.findViewById(R.id.btn_process).performClick();
        // The cutter's result code and intent are handed to the merge screen directly.
        shadowOf(concat).receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        // b's row now shows 3.0 - 1.0 = 2.0 s.
        AppHost.waitFor("the trimmed row", () -> AppHost.texts(list(concat)).contains("00:02.0"));
        // 4 s of a plus 2 s of trimmed b makes 6 s, allowed to be off by 0.3 s.
        assertEquals(6.0, merge(concat, "same.mp3"), 0.3);
        // a cutter given the file's path as well as its parameters edits that file
        assertFalse(AppHost.start(CutterAudioActivity.class, new Intent(cut).putExtra("path", b.getPath())).isFinishing());

        // Mixed formats: re-encoded through the concat filter into an mp3.
        assertEquals(6.0, merge(done(pick("c.wav", "a.mp3")), "mixed.mp3"), 0.3);
    }
}
