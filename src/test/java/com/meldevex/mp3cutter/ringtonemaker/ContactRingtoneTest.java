/*
 * Checks that the result screen's set-contact button leads through ContactActivity, opened as a
 * picker, to a contact ringtone. setUp installs fake media and contacts providers, makes a
 * two-second tone in the app's output folder, lists an unrelated track, adds Anna and Bob, and
 * opens SaveActivity on the tone. openPicker stores the started request in a field, so a test can
 * later hand the picker's answer back to the result screen. The tests check that only the chosen
 * contact gets the tone and that pressing done without a choice is refused.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.meldevex.mp3cutter.ringtonemaker.activity.ContactActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SaveActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;

/**
 * Setting a result as a contact's ringtone through the result screen's contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRingtoneTest {
    private SaveActivity screen;
    private ContentResolver resolver;
    private File audio;
    /**
     * Contact ids from addContact; Anna is never chosen, so her ringtone must stay null.
     */
    private long anna;
    private long bob;
    /**
     * The result screen's request for the picker, filled by openPicker and used to route the
     * picker's answer back to the screen that asked.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        FakeProvider.install("media");
        FakeProvider.install(ContactsContract.AUTHORITY);
        shadowOf(AppHost.app()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS");
        audio = AppHost.tone(new File(FileUtils.getOutputDir(AppHost.app()), "tone.mp3"), 2);
        resolver = AppHost.app().getContentResolver();
        // A second audio row, so the ringtone must point at the tone's own row and not at any
        // other audio entry.
        AppHost.addAudio(new File("/sdcard/Music/song.mp3"), 3000); // a track the device already has
        anna = AppHost.addContact("Anna");
        bob = AppHost.addContact("Bob");
        screen = AppHost.resultScreen(audio);
    }

    private ContactActivity openPicker() throws Exception {
        screen.findViewById(R.id.btn_set_contact).performClick();
        request = shadowOf(screen).peekNextStartedActivityForResult();
        // 2009 is the request code the result screen uses, and the "picker" extra must be true for
        // ContactActivity to be opened as a chooser.
        assertEquals(2009, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("picker", false));
        ContactActivity picker = AppHost.follow(ContactActivity.class);
        AppHost.waitFor("the contacts", () -> AppHost.rowOf(picker.getWindow().getDecorView(), "Bob") != null);
        return picker;
    }

    @Test
    public void setsTheResultAsTheChosenContactsRingtone() throws Exception {
        ContactActivity picker = openPicker();
        AppHost.rowOf(picker.getWindow().getDecorView(), "Bob").findViewById(R.id.radio_button).performClick();
        picker.findViewById(R.id.img_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        // The picker answers with the contact's id, as a string, in "_id" and with its name in
        // "_name".
        assertEquals(String.valueOf(bob), chosen.getStringExtra("_id"));
        assertEquals("Bob", chosen.getStringExtra("_name"));

        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, chosen);
        AppHost.idle();
        // The expected ringtone is the media URI plus the id of the tone's row, found by its
        // absolute path in the _data column.
        Uri media = MediaStore.Audio.Media.getContentUriForPath(audio.getPath());
        try (Cursor row = resolver.query(media, new String[]{"_id"}, "_data = ?",
                new String[]{audio.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(Uri.withAppendedPath(media, row.getString(0)).toString(), AppHost.contactRingtone(bob));
        }
        assertNull(AppHost.contactRingtone(anna));
        assertEquals(screen.getString(R.string.toast_set_as_ringtone_contact, "Bob"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneWithoutAContactAsksForOne() throws Exception {
        ContactActivity picker = openPicker();
        picker.findViewById(R.id.img_done).performClick();
        assertEquals(picker.getString(R.string.toast_select_contact), ShadowToast.getTextOfLatestToast());
        // With nothing selected, done shows the select-contact toast and the picker stays open.
        assertFalse(picker.isFinishing());
    }
}
