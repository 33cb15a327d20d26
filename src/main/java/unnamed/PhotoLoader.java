/*
 * Queries the media store for JPEG and PNG images, newest first, and groups them by the bucket id
 * and bucket name the store gives each image. load starts the loader; when the cursor arrives,
 * buildAlbums fills one album per bucket and an all-items album placed first, clears the column
 * cache, passes the list to the callback and then destroys the loader. Unlike the audio grouping,
 * an image's album comes from the bucket columns, not from its path.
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

import java.util.ArrayList;

public class PhotoLoader extends MediaLoader {

    /**
     * Names come from MediaStore.Images.Media and equal the literal names buildAlbums reads, such
     * as "_id" and "bucket_id".
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE};



    public PhotoLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderID, Bundle args, AlbumsCallback albumListener) {
        // Stored before initLoader so the callback can destroy this same loader after delivering.
        this.loaderId = loaderID;
        this.loaderManager.initLoader(loaderID, args, new PhotoLoaderCallback(this.context.getString(R.string.mp_recently), albumListener));
    }

    private class PhotoLoaderCallback extends MediaLoader.MediaLoaderCallback {
        PhotoLoaderCallback(String name, AlbumsCallback callback) {
            super(name, callback);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            buildAlbums(loader, data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(PhotoLoader.this.context);
            cursorLoader.setProjection(PhotoLoader.PROJECTION);
            cursorLoader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            cursorLoader.setSortOrder("date_added DESC");
            // The three placeholders take the three MIME types passed next; a row matches if any
            // one is equal.
            cursorLoader.setSelection("mime_type=? or mime_type=? or mime_type=? ");
            cursorLoader.setSelectionArgs(new String[]{"image/jpeg", "image/png", "image/jpg"});
            return cursorLoader;
        }

        public void buildAlbums(Loader<Cursor> loader, Cursor cursor) {
            if (cursor == null) {
                if (callback != null) {
                    callback.onAlbumsLoaded(null);
                }
            } else {
                ArrayList<Album> albums = new ArrayList();
                // Collects every kept image across buckets under the key "_all_", named from the
                // string resource.
                Album recentlyAlbum = new Album("_all_", this.name);

                int itemID;
                String bucketID;
                String bucketName;
                String path;
                long itemSize;
                long dateAdded;
                for (boolean cont = cursor.moveToFirst(); cont; cont = cursor.moveToNext()) {
                    itemID = this.getIntColumn(cursor, "_id");
                    bucketID = this.getStringColumn(cursor, "bucket_id");
                    bucketName = this.getStringColumn(cursor, "bucket_display_name");
                    path = this.getStringColumn(cursor, "_data");
                    itemSize = this.getLongColumn(cursor, "_size");
                    dateAdded = this.getLongColumn(cursor, "date_added");
                    // Rows are skipped when size is 0 or 1 (a missing size column reads as 0), the
                    // path is empty or the bucket id is empty; the bucket check also keeps
                    // Album.equals usable, since albums with empty keys never match.
                    if (itemSize > 1L && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(bucketID)) {
                        // Key and name together identify the album: e.g. bucket "42" named "Pics"
                        // is created by its first row, newest by sort order, which sets the cover;
                        // later rows find it by equals and add to it.
                        Album album = new Album(bucketID, bucketName);
                        if (!albums.contains(album)) {
                            album.setCoverPath(path);
                            album.setDateAdded(dateAdded);
                            // Photos carry no duration, so they are added with duration 0.
                            album.addItem(itemID, path, itemSize);
                            albums.add(album);
                        } else {
                            int albumIndex = albums.indexOf(album);
                            if (albumIndex > -1) {
                                Album cachedAlbum = albums.get(albumIndex);
                                cachedAlbum.addItem(itemID, path, itemSize);
                            }
                        }

                        recentlyAlbum.addItem(itemID, path, itemSize);
                    }
                }

                // Added at index 0 only when at least one item was kept; its cover is its first,
                // newest, item.
                if (recentlyAlbum.getItems().size() > 0) {
                    recentlyAlbum.setCoverPath(recentlyAlbum.getItems().get(0).getPath());
                    albums.add(0, recentlyAlbum);
                }

                // Cleared before the callback so a later load resolves columns again; the loader
                // is destroyed only after the callback returns.
                this.columnCache.clear();
                if (this.callback != null) {
                    this.callback.onAlbumsLoaded(albums);
                }

                PhotoLoader.this.loaderManager.destroyLoader(PhotoLoader.this.loaderId);
            }
        }
    }
}
