/*
 * Queries the media store for audio with a positive duration, newest first, and groups the rows
 * into albums by the folder that holds each file. load starts a loader under the given id; when
 * the cursor arrives, buildAlbums walks it, fills one album per folder plus an all-items album
 * placed first, destroys the loader, clears the column cache and hands the list to the callback.
 * The loader id is kept on the outer object because the inner callback needs it to destroy the
 * loader.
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

public class AudioLoader extends MediaLoader {
    private static final String[] PROJECTION = new String[]{"_id", "_data", "date_added", "_size", "duration"};

    public AudioLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderID, Bundle args, AlbumsCallback albumsCallback) {
        // Stored before initLoader so buildAlbums can destroy this same loader once results are
        // delivered.
        this.loaderId = loaderID;
        this.loaderManager.initLoader(loaderID, args, new AudioLoaderCallback(this.context.getString(R.string.mp_recently), albumsCallback));
    }

    private class AudioLoaderCallback extends MediaLoaderCallback {
        AudioLoaderCallback(String name, AlbumsCallback albumsCallback) {
            super(name, albumsCallback);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            buildAlbums(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(AudioLoader.this.context);
            cursorLoader.setProjection(AudioLoader.PROJECTION);
            cursorLoader.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            // Only rows whose duration is above zero are returned.
            cursorLoader.setSelection("duration > 0");
            // Newest first: this order makes the first item kept in each album, and in the
            // all-items album, the most recent one.
            cursorLoader.setSortOrder("date_added DESC");
            return cursorLoader;
        }


        public void buildAlbums(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor is reported as a null list, not an empty one.
            if (cursor == null) {
                if (this.callback != null) {
                    callback.onAlbumsLoaded(null);
                }
            } else {
                ArrayList<Album> albums = new ArrayList();
                // Collects every kept row across folders; folder keys are "_" followed by a
                // number, so "_all_" never equals one of them.
                Album recentlyAlbum = new Album("_all_", this.name);

                int itemID;
                String path;
                long itemSize;
                long dateAdded;
                for (boolean cont = cursor.moveToFirst(); cont; cont = cursor.moveToNext()) {
                    itemID = getIntColumn(cursor, "_id");
                    path = getStringColumn(cursor, "_data");
                    itemSize = this.getIntColumn(cursor, "_size");
                    dateAdded = getLongColumn(cursor, "date_added");
                    long duration = getLongColumn(cursor, "duration");
                    // Skips rows with size 0 or 1, including rows whose size column was missing
                    // and read as 0, and rows with an empty path.
                    if (itemSize > 1L && !TextUtils.isEmpty(path)) {
                        String parentPath = (new File(path)).getParent();
                        if (!TextUtils.isEmpty(parentPath)) {
                            // Folder identity is the parent path's hash with a leading underscore;
                            // e.g. "/music/a.mp3" gives parent "/music", key "_" plus
                            // "/music".hashCode(), and name "music".
                            String albumKey = "_" + parentPath.hashCode();
                            String albumName = new File(parentPath).getName();
                            Album album = new Album(albumKey, albumName);
                            // contains and indexOf use Album.equals, so a new Album with the same
                            // key and name finds the one already listed; only the first row for a
                            // folder sets its cover and date.
                            if (!albums.contains(album)) {
                                album.setCoverPath(path);
                                album.setDateAdded(dateAdded);
                                album.addItem(itemID, path, duration, itemSize);
                                albums.add(album);
                            } else {
                                int idx = albums.indexOf(album);
                                if (idx > -1) {
                                    Album cachedAlbum = albums.get(idx);
                                    cachedAlbum.addItem(itemID, path, duration, itemSize);
                                }
                            }

                            recentlyAlbum.addItem(itemID, path, duration, itemSize);
                        }

                    }
                }

                // The all-items album is added at index 0 only if it kept at least one item, and
                // its cover is its first item, the newest file.
                if (recentlyAlbum.getItems().size() > 0) {
                    recentlyAlbum.setCoverPath(recentlyAlbum.getItems().get(0).getPath());
                    albums.add(0, recentlyAlbum);
                }

                // The loader is destroyed before the callback runs, and the column cache is
                // cleared so a later cursor resolves its columns again.
                AudioLoader.this.loaderManager.destroyLoader(AudioLoader.this.loaderId);
                this.columnCache.clear();
                if (callback != null) {
                    callback.onAlbumsLoaded(albums);
                }

            }
        }
    }
}
