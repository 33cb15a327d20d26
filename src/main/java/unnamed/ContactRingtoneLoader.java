/*
 * Loads all contacts sorted by display name through a LoaderManager and gives the listener one
 * ContactModel per contact, with its ringtone value, a readable ringtone title and the decoded
 * photo. startLoading registers ContactsLoaderCallbacks, whose onCreateLoader builds the contacts
 * query. When the cursor arrives, deliverResult walks every row, resolving titles with a second
 * content query and photos through the contacts provider. Afterwards the loader is destroyed and
 * the column index cache is cleared, so each load starts fresh.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.meldevex.mp3cutter.ringtonemaker.model.ContactModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactRingtoneLoader {
    private Context context;
    private LoaderManager loaderManager;
    /**
     * Set by startLoading and read when results arrive to destroy that loader; a later call with
     * another id replaces it.
     */
    private int loaderId;

    public ContactRingtoneLoader(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    public void startLoading(int loaderId, Bundle bundle, ContactListener listener) {
        this.loaderId = loaderId;
        // If a loader with this id already exists, initLoader reuses it instead of starting a new
        // query.
        loaderManager.initLoader(loaderId, bundle, new ContactsLoaderCallbacks(listener));
    }

    private class ContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        ContactListener listener;
        /**
         * Keyed by column name only, so indexes found on the contacts cursor and on the ringtone
         * title cursor share one map.
         */
        Map<String, Integer> columnIndexCache;
        String[] projection = new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.CUSTOM_RINGTONE,
                ContactsContract.Contacts.PHOTO_ID
        };

        ContactsLoaderCallbacks(ContactListener listener) {
            this.listener = listener;
            columnIndexCache = new ConcurrentHashMap<String, Integer>();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(context);
            cursorLoader.setProjection(projection);
            cursorLoader.setUri(ContactsContract.Contacts.CONTENT_URI);
            cursorLoader.setSortOrder(ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            deliverResult(loader, data);
        }

        /**
         * Does the whole conversion, including a title query and a photo decode per contact,
         * before notifying the listener. A null cursor is reported as null, while a cursor with no
         * rows yields an empty list.
         */
        public void deliverResult(Loader<Cursor> loader, Cursor cursor) {
            if (null == cursor) {
                if (null != listener) {
                    listener.onContactsLoaded(null);
                }
                return;
            }

            boolean hasNext = cursor.moveToFirst();
            ArrayList<ContactModel> list = new ArrayList<ContactModel>();
            while (hasNext) {
                long id = getLongValue(cursor, ContactsContract.Contacts._ID);
                String displayName = getStringValue(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                String ringtonePath = getStringValue(cursor, ContactsContract.Contacts.CUSTOM_RINGTONE);
                long photoId = getLongValue(cursor, ContactsContract.Contacts.PHOTO_ID);
                String title = resolveTitle(ringtonePath);
                list.add(new ContactModel(id, displayName, ringtonePath, title, photoId, loadContactPhoto(id, photoId)));
                hasNext = cursor.moveToNext();
            }

            // Destroying the loader releases its cursor, so this must come after the last row is
            // read.
            loaderManager.destroyLoader(loaderId);
            columnIndexCache.clear();
            if (null != listener) {
                listener.onContactsLoaded(list);
            }
        }

        private String resolveTitle(String ringtonePath) {
            if (StringUtils.isEmpty(ringtonePath)) {
                return null;
            }

            try {
                Uri uri = Uri.parse(ringtonePath);
                String scheme = uri.getScheme();

                if (StringUtils.isEqual(ContentResolver.SCHEME_FILE, scheme)) {
                    return uri.getLastPathSegment();
                }

                if (!StringUtils.isEqual(ContentResolver.SCHEME_CONTENT, scheme)) {
                    return null;
                }

                Cursor cursor = context.getContentResolver().query(uri, new String[]{"title"}, null, null, null);
                if (cursor == null) {
                    return null;
                }

                String title = null;
                if (cursor.moveToNext()) {
                    // A result without a title column yields an empty string rather than null.
                    title = getStringValue(cursor, "title");
                }

                try {
                    cursor.close();
                } catch (Throwable e) {
                    // ignore
                }
                return title;
            } catch (Throwable e) {
                // ignore
            }
            return null;
        }

        /**
         * Only contacts with a positive photo id are tried; the photo is opened by contact id, and
         * any failure returns null.
         */
        private Bitmap loadContactPhoto(long contactId, long photoID) {
            if (photoID > 0) {
                try {
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                    try {
                        return BitmapFactory.decodeStream(input, null, null);
                    } finally {
                        IoUtils.closeQuietly(input);
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
            return null;
        }

        /**
         * Cached indexes are reused across rows; a column the cursor lacks returns -1 and is not
         * cached, so it is looked up again on every row.
         */
        private int getColumnIndex(Cursor cursor, String columnName) {
            int index = -1;
            if (columnIndexCache.containsKey(columnName)) {
                Integer tempIndex = columnIndexCache.get(columnName);
                if (tempIndex != null) {
                    index = tempIndex.intValue();
                }
            }
            if (index == -1) {
                try {
                    index = cursor.getColumnIndexOrThrow(columnName);
                } catch (Throwable e) {
                    // ignore, will return -1
                    return index;
                }
                if (index > -1) {
                    try {
                        columnIndexCache.put(columnName, index);
                    } catch (Throwable e) {
                        // should not throw
                    }
                }
            }
            return index;
        }

        /**
         * A missing column gives 0, which loadContactPhoto treats as no photo.
         */
        long getLongValue(Cursor cursor, String columnName) {
            int index = getColumnIndex(cursor, columnName);
            if (index > -1) {
                return cursor.getLong(index);
            }
            return 0;
        }

        /**
         * A missing column gives an empty string, which resolveTitle treats like no ringtone.
         */
        String getStringValue(Cursor cursor, String columnName) {
            int index = getColumnIndex(cursor, columnName);
            if (index > -1) {
                return cursor.getString(index);
            }
            return "";
        }

        /**
         * The delivered models are built from values already read out of the cursor, so nothing
         * needs releasing here.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
