/*
 * Tests the contacts screen reached from the menu: its letter-grouped list, and three ways of
 * choosing a contact's ringtone. With fake media and contacts providers, the test seeds contacts
 * and a one-second song. chooseFor taps a row, checks the request sent to
 * SingleChoiceMediaActivity and waits for its list. answer hands that activity's result back to
 * the contacts screen. Each choice is checked by reading Bob's ringtone back through
 * AppHost.contactRingtone, and the request's "segment" extra shows that the screen knows the
 * current ringtone.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.ContactActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SingleChoiceMediaActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The contacts screen from the menu: the letter-indexed list and setting a contact's ringtone.
 * A tall screen shows the whole list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsTest {
    private ContactActivity contacts;
    /**
     * The contacts screen's latest request to the audio list; chooseFor sets it and answer replies
     * to it.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        FakeProvider.install("media");
        FakeProvider.install(ContactsContract.AUTHORITY);
        // The storage permissions let the audio list read the song from external storage.
        shadowOf(AppHost.app()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void openContacts() throws Exception {
        MenuActivity menu = AppHost.start(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
        menu.findViewById(R.id.btn_contact).performClick();
        contacts = AppHost.follow(ContactActivity.class);
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Taps the contact's row and builds the audio list it opens.
     */
    private SingleChoiceMediaActivity chooseFor(String name, int segment) throws Exception {
        AppHost.rowOf(screen(contacts), name).performClick();
        request = shadowOf(contacts).peekNextStartedActivityForResult();
        // 96 is the request code for the audio list, and "segment" carries the id that ends the
        // contact's current ringtone URI, -1 when none: -1 at first, then the song's id, then 3
        // from the picked URI.
        assertEquals(96, request.requestCode);
        assertEquals(segment, request.intent.getIntExtra("segment", 0));
        SingleChoiceMediaActivity media = AppHost.follow(SingleChoiceMediaActivity.class);
        // The audio list loads after it opens, so the wait polls until the song's row exists.
        AppHost.waitFor("the audio list", () -> AppHost.rowOf(screen(media), "song.mp3") != null);
        return media;
    }

    private void answer(Activity from) {
        // The contacts screen receives exactly the result code and intent that the audio list
        // finished with.
        shadowOf(contacts).receiveResult(request.intent, shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
        AppHost.idle();
    }

    @Test
    public void setsAContactsRingtoneFromTheListThePickerOrBackToDefault() throws Exception {
        File song = AppHost.tone(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), 1);
        // The player is told the song lasts 5000 ms, so a tap can play it and its time can
        // advance.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // addAudio returns the row's URI; its id ends the expected ringtone URI and is the segment
        // that the second chooseFor expects.
        long songId = ContentUris.parseId(AppHost.addAudio(song, 1000));
        // A name in Chinese script and one starting with a digit check where the list files names
        // without a Latin first letter.
        for (String name : new String[]{"Zoe", "安娜", "#1"}) {
            AppHost.addContact(name);
        }
        long bob = AppHost.addContact("Bob");
        openContacts();
        AppHost.waitFor("the contacts", () -> AppHost.rowOf(screen(contacts), "Bob") != null);
        // Each header comes before its contacts: 安娜 is filed under A, and the name starting with a
        // digit falls under # at the end.
        assertEquals(Arrays.asList("A", "安娜", "B", "Bob", "Z", "Zoe", "#", "#1"),
                AppHost.texts(contacts.findViewById(R.id.recycler_listView)));

        // a file from the audio list, under the default row
        SingleChoiceMediaActivity media = chooseFor("Bob", -1);
        String reset = media.getString(R.string.adv_default);
        // The default-ringtone row comes first in the audio list, above every file.
        assertEquals(reset, AppHost.texts(media.findViewById(R.id.recycler_listView)).get(0));
        AppHost.rowOf(screen(media), "song.mp3").performClick();
        // the tapped row plays, and its time moves on
        AppHost.advance(2500);
        // After 2500 ms of play the row's start time reads 00:02, in whole seconds.
        assertEquals("00:02", ((TextView) AppHost.rowOf(screen(media), "song.mp3").findViewById(R.id.text_start)).getText().toString());
        media.findViewById(R.id.img_done).performClick();
        answer(media);
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(song.getPath()),
                String.valueOf(songId)).toString(), AppHost.contactRingtone(bob));
        assertEquals(contacts.getString(R.string.toast_set_as_ringtone_contact, "Bob"),
                ShadowToast.getTextOfLatestToast());
        // A row with the text "song" now exists on the contacts screen, showing the ringtone just
        // chosen.
        assertNotNull(AppHost.rowOf(screen(contacts), "song"));

        // the system picker's choice, passed through
        media = chooseFor("Bob", (int) songId);
        media.findViewById(R.id.mp_more_pick).performClick();
        ShadowActivity.IntentForResult system = shadowOf(media).peekNextStartedActivityForResult();
        // 6005 is the request code for the system ringtone picker, which the more-pick button
        // starts with ACTION_RINGTONE_PICKER.
        assertEquals(6005, system.requestCode);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, system.intent.getAction());
        // A URI the fake media table never held; the check below shows it is stored as given.
        Uri picked = Uri.parse("content://media/internal/audio/media/3");
        shadowOf(media).receiveResult(system.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        answer(media);
        assertEquals(picked.toString(), AppHost.contactRingtone(bob));

        // back to the default ringtone
        media = chooseFor("Bob", 3);
        AppHost.rowOf(screen(media), reset).performClick();
        media.findViewById(R.id.img_done).performClick();
        answer(media);
        // Choosing the default row stores Settings.System.DEFAULT_RINGTONE_URI and shows the
        // restore toast, not the set-ringtone one.
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI.toString(), AppHost.contactRingtone(bob));
        assertEquals(contacts.getString(R.string.toast_set_as_restore_contact, "Bob"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutContactsTheEmptyViewShows() throws Exception {
        openContacts();
        // With no contacts seeded, the screen must show its no-item view.
        AppHost.waitFor("the empty view", () -> contacts.findViewById(R.id.text_no_item_view).isShown());
    }
}
