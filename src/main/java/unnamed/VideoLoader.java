/*
 * Queries MediaStore for videos through a LoaderManager and groups them into Album objects for an
 * AlbumsCallback. load() registers a VideoLoaderCallback. Its onCreateLoader builds the query, and
 * its onLoadFinished walks the cursor once, filing each video under its folder and under the
 * all-videos album, then tears the loader down and reports. loaderId, context and loaderManager
 * come from MediaLoader and are shared by the outer class and the callback.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's videos from MediaStore, by folder, with a first album of all videos, newest first.
 */
public class VideoLoader extends MediaLoader {
    private static final String[] PROJECTION = new String[]{"_id", "_data", "date_added", "_size", "duration"};

    public VideoLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderID, Bundle args, AlbumsCallback albumsCallback) {
        this.loaderId = loaderID;
        // initLoader keeps a loader that already has this id instead of creating one, so the query
        // only runs again after onLoadFinished destroys it.
        this.loaderManager.initLoader(loaderID, args, new VideoLoaderCallback(this.context.getString(R.string.mp_recently), albumsCallback));
    }

    private class VideoLoaderCallback extends MediaLoaderCallback {
        VideoLoaderCallback(String name, AlbumsCallback albumsCallback) {
            super(name, albumsCallback);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(VideoLoader.this.context);
            cursorLoader.setProjection(VideoLoader.PROJECTION);
            cursorLoader.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // Newest first: the first row seen for a folder is its newest video, so that video
            // becomes the cover and sets the album date.
            cursorLoader.setSortOrder("date_added DESC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor is reported as a null album list, not an empty one.
            if (cursor == null) {
                if (callback != null) {
                    callback.onAlbumsLoaded(null);
                }
                return;
            }
            ArrayList<Album> albums = new ArrayList<>();
            Album recentlyAlbum = new Album("_all_", this.name);
            for (boolean cont = cursor.moveToFirst(); cont; cont = cursor.moveToNext()) {
                int itemID = getIntColumn(cursor, "_id");
                String path = getStringColumn(cursor, "_data");
                long itemSize = getLongColumn(cursor, "_size");
                long dateAdded = getLongColumn(cursor, "date_added");
                long duration = getLongColumn(cursor, "duration");
                String parentPath = TextUtils.isEmpty(path) ? null : new File(path).getParent();
                // Rows with size 0 or 1, or whose path has no parent folder, are left out of every
                // album.
                if (itemSize > 1L && !TextUtils.isEmpty(parentPath)) {
                    // Albums are keyed by "_" plus the hash of the folder path, and finding an
                    // existing one depends on how Album.equals compares; each row scans the album
                    // list.
                    Album album = new Album("_" + parentPath.hashCode(), new File(parentPath).getName());
                    int idx = albums.indexOf(album);
                    if (idx < 0) {
                        album.setCoverPath(path);
                        album.setDateAdded(dateAdded);
                        albums.add(album);
                    } else {
                        album = albums.get(idx);
                    }
                    album.addItem(itemID, path, duration, itemSize);
                    recentlyAlbum.addItem(itemID, path, duration, itemSize);
                }
            }

            // The all-videos album goes first, with the newest video as cover, and is added only
            // when at least one video passed the filter.
            if (recentlyAlbum.getItems().size() > 0) {
                recentlyAlbum.setCoverPath(recentlyAlbum.getItems().get(0).getPath());
                albums.add(0, recentlyAlbum);
            }

            // The loader is destroyed after this one delivery and before the callback, so a later
            // load with the same id runs a fresh query.
            VideoLoader.this.loaderManager.destroyLoader(VideoLoader.this.loaderId);
            this.columnCache.clear();
            if (callback != null) {
                callback.onAlbumsLoaded(albums);
            }
        }
    }
}
