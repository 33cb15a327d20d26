/*
 * Maps file and content uris to a file system path through the MediaStore DATA column.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {
    /**
     * A file uri gives its path, a content uri the file path the provider holds for it. Anything
     * else gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                // Only the first row is read; an empty result, a null cursor or any thrown error
                // gives null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Throwable ignored) {
            } finally {
                // The finally block closes the cursor on every path, including the early return.
                IoUtils.closeQuietly(cursor);
            }
        }
        return null;
    }
}
