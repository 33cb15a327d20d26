/*
 * Drives the saved-files screen end to end under Robolectric. Files are written to the app's audio
 * folder and registered in AudioDatabase, and then the screen is opened. Its list, check counter,
 * share chooser, delete dialog and per-row player are then checked against what was written. setUp
 * runs before each test: it resets AppHost, starts its server and grants both storage permissions
 * before any file is written. The first test covers listing, multi-check, sharing and deleting.
 * The second covers in-row playback and releasing the player when the screen is destroyed.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MyConvertActivity;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AudioDatabase;
import unnamed.AudioParametersReader;
import unnamed.FileUtils;

/**
 * My media: the files the app saved, listed, checked, shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMediaTest {

    /**
     * A file the app saved, with the entry SaveService keeps for it.
     */
    private static File saved(String name, long modified) throws Exception {
        // FileUtils resolves the MyMP3Cutter/audio directory. The 2048 zero bytes give the file a
        // size on disk but no real audio content.
        File file = new File(FileUtils.getDirectory(AppHost.app(), "MyMP3Cutter/audio"), name);
        Files.write(file.toPath(), new byte[2048]);
        // The time is set after the write, which would otherwise stamp the current time. The
        // expected order three, two, one matches these stamps from newest (3000000) to oldest
        // (1000000).
        file.setLastModified(modified);
        // The entry is read from the file's own path and stored, so each file has both a disk copy
        // and a database row. The first test later checks that rows are dropped together with
        // their files.
        AudioDatabase.getInstance(AppHost.app()).save(AudioParametersReader.read(file.getPath(), ""));
        return file;
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        // Both read and write storage are granted on the shadow application before any screen
        // starts, since the screens read the audio folder and the delete step removes files from
        // it.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listsChecksSharesAndDeletesSavedFiles() throws Exception {
        File one = saved("one.mp3", 1000000);
        File two = saved("two.mp3", 2000000);
        File three = saved("three.mp3", 3000000);
        // deleted outside the app: its entry is not listed
        File gone = saved("gone.mp3", 4000000);
        // Removing the file after saved() leaves its database row behind. The later null from
        // findParameters shows the row was dropped when the list loaded, not just hidden.
        gone.delete();

        MenuActivity menu = AppHost.start(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
        menu.findViewById(R.id.btn_my_media).performClick();
        MyConvertActivity media = AppHost.follow(MyConvertActivity.class);
        RecyclerView list = (RecyclerView) media.findViewById(R.id.recycler_list);
        // The list fills after the screen opens, so names are read only once at least one row is
        // shown; reading right after the click could see an empty list.
        AppHost.waitFor("the saved files", () -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("three.mp3", "two.mp3", "one.mp3"), AppHost.names(list));
        AudioDatabase database = AudioDatabase.getInstance(media);
        assertNull(database.findParameters(gone.getPath()));

        // A long press starts the multi-check with that row; a tap checks another.
        TextView title = (TextView) media.findViewById(R.id.text_title);
        // Rows follow the shown order, so child 0 is three.mp3 and child 2 is one.mp3. The title
        // shows the number of checked rows: 1 after the long press, 2 after the tap.
        list.getChildAt(0).performLongClick();
        AppHost.idle();
        assertEquals("1", title.getText().toString());
        list.getChildAt(2).performClick();
        assertEquals("2", title.getText().toString());

        // Sharing sends only the checked rows as one ACTION_SEND_MULTIPLE inside a chooser. The
        // last path segment of each uri gives back the file name, in list order.
        media.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> shared = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            shared.add(uri.getLastPathSegment());
        }
        assertEquals(Arrays.asList("three.mp3", "one.mp3"), shared);

        media.findViewById(R.id.img_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the delete string formatted with the checked count, so a wrong count of 2
        // would change the text.
        assertEquals(media.getString(R.string.dialog_message_delete_selected, 2),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // After confirming, both checked files and their rows must be gone, only two.mp3 stays
        // listed, and the checked count falls back to 0.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(three.exists() || one.exists());
        assertNull(database.findParameters(three.getPath()));
        assertNull(database.findParameters(one.getPath()));
        assertEquals(Arrays.asList("two.mp3"), AppHost.names(list));
        assertEquals("0", title.getText().toString());
    }

    @Test
    public void playsASavedFileInItsRowAndReleasesThePlayerWhenTheScreenCloses() throws Exception {
        File song = saved("song.mp3", 1000000);
        AudioDatabase database = AudioDatabase.getInstance(AppHost.app());
        AudioParameters entry = database.findParameters(song.getPath());
        // The stored duration and the shadow's media info both give 5000 ms. ShadowMediaPlayer
        // only prepares data sources that have registered media info, so the path is added here.
        entry.setDurationMs(5000);
        database.save(entry);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected, so the first one's state can still be read
        // after the screen is destroyed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // The screen is built directly rather than through the menu so the controller can later
        // drive pause, stop and destroy.
        ActivityController<MyConvertActivity> media = Robolectric.buildActivity(MyConvertActivity.class,
                new Intent(AppHost.app(), MyConvertActivity.class)).setup();
        RecyclerView list = (RecyclerView) media.get().findViewById(R.id.recycler_list);
        AppHost.waitFor("the saved file", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.btn_play).performClick();
        // Moving the clock 2500 ms into the 5000 ms track puts playback at its midpoint.
        AppHost.advance(2500);

        // a row bound afresh, as when the list scrolls, shows where the track is
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder bound to position 0 behaves like a recycled row. Its seek bar must read
        // 2500, give or take 100, so the position comes from the playing track and not from the
        // view that started it.
        RecyclerView.ViewHolder fresh = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(fresh, 0);
        assertEquals(2500, ((SeekBar) fresh.itemView.findViewById(R.id.audio_seek_bar)).getProgress(), 100);

        // After the lifecycle reaches destroy, the first player must be in END, the state a
        // MediaPlayer enters once released.
        media.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
