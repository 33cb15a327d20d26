/*
 * Describes one media file by its store id, path, duration and size, and prepares its file name
 * and a display info string once at construction. Items compare and hash by id alone, so two items
 * with the same id are equal even when their paths differ.
 */
package unnamed;

import android.text.format.DateUtils;

import java.io.File;

public class MediaItem {
    private int id;
    private long duration;
    private long size;
    private String path;
    private String fileName;
    private String info;

    public MediaItem(int id, String path) {
        this(id, path, 0L, 0L);
    }

    public MediaItem(int id, String path, long duration, long size) {
        this.id = id;
        this.path = path;
        // path must not be null, because new File(null) throws a NullPointerException.
        this.fileName = (new File(path)).getName();
        this.duration = duration;
        this.size = size;
        // Duration is in milliseconds; e.g. 125000 becomes 125 seconds, formatted as "02:05",
        // followed by " | " and the formatted size.
        this.info = DateUtils.formatElapsedTime(duration / 1000L) + " | " + StringUtils.formatFileSize(size);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof MediaItem) {
            MediaItem item = (MediaItem) obj;
            return this.id == item.id;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public int getId() {
        return this.id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getInfo() {
        return this.info;
    }
}
