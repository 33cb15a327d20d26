/*
 * Static helpers over Android's contacts and media providers: setting a contact's custom ringtone
 * to the system default, a MediaStore audio row or any URI; looking up an audio row by file path;
 * reading a name from a file or content URI; and replacing or clearing a contact's photo. The
 * photo path maps a contact id to one raw contact and updates that raw contact's photo data row.
 * Only if no row changed does it write the bytes to the raw contact's display photo instead. Most
 * failures are swallowed and reported as false, null or -1.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.OutputStream;
import java.util.ArrayList;

public class ContactRingtone {
    /**
     * Returns true only when the provider reports at least one updated row, so an unknown contact
     * id gives false.
     */
    public static boolean setDefaultRingtone(ContentResolver resolver, String contactId) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Settings.System.DEFAULT_RINGTONE_URI.toString());
        return resolver.update(contactUri, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId}) > 0;
    }

    /**
     * audioId is the audio row id, for example from getAudioIdByPath. It is appended to the media
     * URI of the volume that holds path.
     */
    public static boolean setRingtone(ContentResolver resolver, String contactId, String audioId, String path) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        ContentValues values = new ContentValues();
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(path), audioId);
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
        return resolver.update(contactUri, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId}) > 0;
    }

    /**
     * Same single-contact update as setRingtone, but the caller's URI is stored as its string form
     * unchanged.
     */
    public static boolean setRingtoneUri(ContentResolver resolver, String contactId, Uri uri) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
        return resolver.update(contactUri, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId}) > 0;
    }

    /**
     * Returns {id, title} of the first audio row whose DATA column equals path exactly. It returns
     * null when nothing matches, the query gives no cursor, or reading fails, and the finally
     * closes the cursor even on the early return.
     */
    public static String[] queryAudioByPath(ContentResolver resolver, String path) {
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.TITLE},
                MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(0);
                    String title = cursor.getString(1);
                    return new String[]{id, title};
                }
            } catch (Throwable ignored) {
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    public static String getAudioIdByPath(ContentResolver resolver, String path) {
        String[] data = queryAudioByPath(resolver, path);
        // The length check guards the two-element shape, and any null result becomes a null id.
        return data != null && data.length == 2 ? data[0] : null;
    }

    public static String getDisplayName(ContentResolver resolver, Uri uri) {
        String displayName = null;
        try {
            if (uri != null) {
                String scheme = uri.getScheme();
                if (StringUtils.isEqual(ContentResolver.SCHEME_FILE, scheme)) {
                    displayName = uri.getLastPathSegment();
                } else if (StringUtils.isEqual(ContentResolver.SCHEME_CONTENT, scheme)) {
                    final String[] proj = {MediaStore.MediaColumns.TITLE};

                    Cursor cursor = resolver.query(uri, proj, null, null, null);
                    if (cursor == null) return null;
                    try {
                        if (cursor.moveToNext()) {
                            displayName = cursor.getString(0);
                        }
                    } finally {
                        IoUtils.closeQuietly(cursor);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return displayName;
    }

    /**
     * Null photo data makes the update write a null PHOTO value and skips the display-photo
     * fallback, so this returns true only when a photo data row existed to update.
     */
    public static boolean clearContactPhoto(ContentResolver resolver, long contactId) {
        return setContactPhoto(resolver, contactId, null);
    }

    /**
     * Returns false when the contact has no raw contact, when nothing was written, or when the
     * batch or the fallback throws.
     */
    public static boolean setContactPhoto(ContentResolver resolver, long contactId, byte[] photoData) {
        long rawContactId = getRawContactId(resolver, contactId);

        int affectedRowsCount = 0;
        try {
            if (rawContactId > 0) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection("raw_contact_id=? AND mimetype=?",
                                new String[]{Long.toString(rawContactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
                        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoData)
                        .build());

                // The batch holds one update, so countUpdated reads that single result's row
                // count.
                ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                affectedRowsCount += countUpdated(results);

                // A zero count means no photo data row matched for this raw contact. In that case
                // non-empty bytes are written through the display photo stream, and a successful
                // write counts as one row.
                if (affectedRowsCount <= 0) {
                    if (photoData != null && photoData.length > 0 && writeDisplayPhoto(resolver, rawContactId, photoData)) {
                        affectedRowsCount++;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return affectedRowsCount > 0;
    }

    /**
     * Only the first result is read, and a null count adds nothing.
     */
    private static int countUpdated(ContentProviderResult[] results) {
        int affected = 0;
        if (results.length > 0) {
            ContentProviderResult cpr = results[0];
            if (cpr.count != null) {
                affected += cpr.count;
            }
        }
        return affected;
    }

    private static boolean writeDisplayPhoto(ContentResolver resolver, long rawContactId, byte[] photoData) {
        if (rawContactId > 0) {
            // Addresses the display_photo directory under this raw contact's URI and opens it
            // read-write; the bytes are written as given.
            Uri rawContactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
                    ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
            try {
                AssetFileDescriptor fd = resolver.openAssetFileDescriptor(rawContactPhotoUri, "rw");
                if (fd != null) {
                    OutputStream os = null;
                    try {
                        os = fd.createOutputStream();
                        os.write(photoData);
                        // The stream is closed before returning true so the write is finished when
                        // success is reported. The finally then closes the descriptor, and an
                        // exception from the write or either close turns into false.
                        os.close();
                        return true;
                    } finally {
                        IoUtils.closeQuietly(os);
                        fd.close();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Returns the id of the provider's first raw contact row for contactId, or -1 when there is
     * none or reading the cursor fails. A contact with several raw contacts gets only one of them
     * used.
     */
    public static long getRawContactId(ContentResolver resolver, long contactId) {
        String[] projection = new String[]{ContactsContract.RawContacts._ID};
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = " + contactId;
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } catch (Throwable ignored) {
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return -1;
    }
}
