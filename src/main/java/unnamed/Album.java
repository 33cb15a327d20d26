/*
 * Holds one media folder's key, display name, cover path and the items that belong to it. Loaders
 * create an Album per folder, look for an earlier copy with equals, and add items through addItem,
 * which keeps only paths that exist as files. Equality and hashing rest on key and name together,
 * so a list can be searched for a folder by building a fresh Album with the same pair.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class Album {
    private String key;
    private String name;
    private String coverPath;
    private long dateAdded;
    private ArrayList<MediaItem> items = new ArrayList();

    public Album(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof Album) {
            Album objAlbum = (Album) obj;
            // Both keys must be non-empty, so two albums with empty or null keys are never equal
            // unless they are the same instance, even when their names match.
            boolean hasKey = !TextUtils.isEmpty(this.key);
            boolean otherHasKey = !TextUtils.isEmpty(objAlbum.key);
            return hasKey && otherHasKey && TextUtils.equals(this.key, objAlbum.key) && TextUtils.equals(this.name, objAlbum.name);
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Matches equals: equal albums share key and name and so get the same hash; e.g. key "k"
        // and name "n" give "k".hashCode() * 31 + "n".hashCode().
        if (TextUtils.isEmpty(this.key)) {
            return TextUtils.isEmpty(this.name) ? 0 : this.name.hashCode();
        } else {
            int hashCode = this.key.hashCode();
            if (TextUtils.isEmpty(this.name)) {
                return hashCode;
            } else {
                return hashCode * 31 + this.name.hashCode();
            }
        }
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return this.name;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public ArrayList<MediaItem> getItems() {
        return this.items;
    }

    public void addItem(int id, String path, long size) {
        this.addItem(id, path, 0L, size);
    }

    public void addItem(int id, String path, long duration, long size) {
        // Items whose path is blank or whose file is not on disk are dropped silently, so the item
        // count can be lower than the number of rows offered.
        if (this.isValidPath(path)) {
            this.items.add(new MediaItem(id, path, duration, size));
        }

    }

    /**
     * location follows ArrayList.add(index, element): it must lie between 0 and the current size,
     * or an IndexOutOfBoundsException is thrown.
     */
    public void insertItem(int location, int id, String path, long duration, long size) {
        if (this.isValidPath(path)) {
            this.items.add(location, new MediaItem(id, path, duration, size));
        }
    }

    private boolean isValidPath(String path) {
        if (path != null && path.trim().length() > 0) {
            try {
                // Any error from the file check, such as a SecurityException, counts as an invalid
                // path.
                return new File(path).exists();
            } catch (Throwable e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
