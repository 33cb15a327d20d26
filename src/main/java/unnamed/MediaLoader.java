/*
 * Base for the media store loaders: keeps the context, LoaderManager and loader id they share, and
 * gives their callbacks column readers. Each subclass starts its query in load and builds albums
 * in its callback. The callback resolves column indexes by name once and caches them, and the
 * readers return 0, 0L or an empty string when a column can't be found, so a missing column never
 * stops a row from being read.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MediaLoader {
    Context context;
    LoaderManager loaderManager;
    /**
     * Set by load and read by the callback to destroy its loader after results are delivered.
     */
    int loaderId;

    public MediaLoader(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    public abstract void load(int loaderID, Bundle args, AlbumsCallback callback);


    abstract class MediaLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        String name;
        AlbumsCallback callback;
        /**
         * Maps column name to index for the current cursor; loaders clear it after each build,
         * because the indexes only hold for the cursor that filled it.
         */
        Map<String, Integer> columnCache;

        MediaLoaderCallback(String name, AlbumsCallback callback) {
            this.name = name;
            this.callback = callback;
            this.columnCache = new ConcurrentHashMap();
        }

        @Override
        final public void onLoaderReset(Loader<Cursor> loader) {
        }

        private int getColumnIndex(Cursor cursor, String columnName) {
            int columnIndex = -1;
            // A cached index is returned without touching the cursor.
            if (this.columnCache.containsKey(columnName)) {
                Integer index = this.columnCache.get(columnName);
                if (index != null) {
                    return index;
                }
            }

            if (columnIndex == -1) {
                try {
                    columnIndex = cursor.getColumnIndexOrThrow(columnName);
                } catch (Throwable e) {
                    return columnIndex;
                }

                if (columnIndex > -1) {
                    try {
                        this.columnCache.put(columnName, columnIndex);
                    } catch (Throwable e) {
                    }
                }
            }

            return columnIndex;
        }

        int getIntColumn(Cursor cursor, String columnName) {
            int columnIndex = this.getColumnIndex(cursor, columnName);
            // A missing column reads as 0; e.g. a missing "_size" gives 0, which the loaders treat
            // as a row to skip.
            return columnIndex > -1 ? cursor.getInt(columnIndex) : 0;
        }

        long getLongColumn(Cursor cursor, String columnName) {
            int columnIndex = this.getColumnIndex(cursor, columnName);
            return columnIndex > -1 ? cursor.getLong(columnIndex) : 0L;
        }

        String getStringColumn(Cursor cursor, String columnName) {
            int columnIndex = this.getColumnIndex(cursor, columnName);
            return columnIndex > -1 ? cursor.getString(columnIndex) : "";
        }
    }
}
