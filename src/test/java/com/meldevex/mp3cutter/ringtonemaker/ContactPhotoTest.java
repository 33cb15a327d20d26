/*
 * Exercises the contact-photo flow on the contacts screen against a fake contacts provider. setUp
 * seeds one contact, Bob, with a raw contact and a photo data row whose blob is null, then reaches
 * ContactActivity through the menu's contact button. menuAction opens Bob's overflow popup and
 * taps an item by id. pick drives the add action through the media picker's answer into the crop
 * screen, and storedPhoto reads the blob back from the data table. Results between activities are
 * handed over by hand with receiveResult, so each step must run in the order the app would see it.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;

import com.meldevex.mp3cutter.ringtonemaker.activity.ContactActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CropImageActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CustomMediaPickerActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A contact's photo from the contacts screen: picked, cropped square, stored, deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPhotoTest {
    /**
     * Mimetype that marks photo rows in the Data table; the seeded row and storedPhoto's selection
     * both use it, so they meet on the same row.
     */
    private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

    private ContactActivity contacts;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        // The contacts authority is served by FakeProvider, so the inserts below and the app's own
        // queries go to the same provider.
        FakeProvider.install(ContactsContract.AUTHORITY);
        // Both contact permissions are granted before any screen opens, so the contacts screen can
        // read the list and later write the photo.
        shadowOf(AppHost.app()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS");
        // Bob's raw contact with its (empty) photo data row
        ContentValues raw = new ContentValues();
        // The id returned by addContact becomes the contact the new raw contact belongs to.
        raw.put(ContactsContract.RawContacts.CONTACT_ID, AppHost.addContact("Bob"));
        ContentValues data = new ContentValues();
        // as text: the fake's columns have no type, and the app's selection compares with text
        data.put(ContactsContract.Data.RAW_CONTACT_ID, AppHost.app().getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        data.put(ContactsContract.Data.MIMETYPE, PHOTO);
        // The photo column starts null, so storedPhoto reads null before an add and again after
        // the delete.
        data.putNull(ContactsContract.CommonDataKinds.Photo.PHOTO);
        AppHost.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);

        MenuActivity menu = AppHost.start(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
        menu.findViewById(R.id.btn_contact).performClick();
        contacts = AppHost.follow(ContactActivity.class);
        // The list fills after the activity starts, so the wait polls until a row showing Bob
        // exists.
        AppHost.waitFor("the contacts", () -> AppHost.rowOf(contacts.getWindow().getDecorView(), "Bob") != null);
    }

    /**
     * Chooses the action in Bob's more menu.
     */
    private void menuAction(int action) {
        // The more handle opens a popup whose content is a ListView of MenuItem entries; idle lets
        // it show before it is read.
        AppHost.rowOf(contacts.getWindow().getDecorView(), "Bob").findViewById(R.id.img_more_handle).performClick();
        AppHost.idle();
        ListView items = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == action) {
                // The first item whose id matches is clicked by position, and idle lets the chosen
                // action run before returning.
                items.performItemClick(null, i, 0);
                AppHost.idle();
                return;
            }
        }
        // Reached only when no popup item carries the given id.
        fail("no such menu item");
    }

    /**
     * Adds a photo: the picker is asked for one, which returns the path; the crop screen opens.
     */
    private CropImageActivity pick(String path) throws Exception {
        menuAction(R.id.action_add);
        ShadowActivity.IntentForResult picker = shadowOf(contacts).peekNextStartedActivityForResult();
        // 97 is the request code the contacts screen sends to the picker; checking it together
        // with the component confirms that the media picker was asked.
        assertEquals(97, picker.requestCode);
        assertEquals(CustomMediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker never runs here, so its answer is delivered directly: RESULT_OK with an
        // "output" list holding only the given path.
        shadowOf(contacts).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("output", new ArrayList<>(Collections.singletonList(path))));
        AppHost.idle();
        // Once the picked path arrives, the screen starts the crop screen with request code 98,
        // and follow opens that CropImageActivity.
        assertEquals(98, shadowOf(contacts).peekNextStartedActivityForResult().requestCode);
        return AppHost.follow(CropImageActivity.class);
    }

    /**
     * Reads the photo blob of the first row with the photo mimetype; setUp seeds exactly one, so
     * this is Bob's, and it is null while no photo is stored.
     */
    private byte[] storedPhoto() {
        try (Cursor cursor = AppHost.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, "mimetype = ?", new String[]{PHOTO}, null)) {
            // moveToFirst's result goes unchecked because setUp guarantees one matching row.
            cursor.moveToFirst();
            return cursor.getBlob(0);
        }
    }

    @Test
    public void addsACroppedSquarePhotoAndDeletesIt() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        // A 400 by 240 red image is wider than tall, so a square crop must bring the width down to
        // the height, 240.
        Bitmap wide = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CropImageActivity crop = pick(photo.getPath());
        crop.findViewById(R.id.img_crop).performClick();
        AppHost.waitFor("the crop", crop::isFinishing);
        // The crop screen returns the square file's path in its "path" extra; the decoded file
        // must be 240 by 240.
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("path");
        Bitmap square = BitmapFactory.decodeFile(cropped);
        assertEquals(240, square.getWidth());
        assertEquals(240, square.getHeight());

        // The crop's own result code and intent are handed to the contacts screen, as the system
        // would do when the crop screen finishes.
        shadowOf(contacts).receiveResult(shadowOf(contacts).peekNextStartedActivityForResult().intent,
                shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppHost.idle();
        // Only squareness and a positive size are checked here, not the 240 size of the cropped
        // file.
        Bitmap stored = BitmapFactory.decodeByteArray(storedPhoto(), 0, storedPhoto().length);
        assertTrue(stored.getWidth() > 0 && stored.getWidth() == stored.getHeight());

        menuAction(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertNull(storedPhoto());
    }

    @Test
    public void anEmptyPickedPathEndsTheCropScreenCancelled() throws Exception {
        // An empty picked path still reaches the crop screen, which finishes at once with
        // RESULT_CANCELED instead of loading a file.
        CropImageActivity crop = pick("");
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
