/*
 * Wraps a media file's path so Glide can tell a cover-art load apart from other loads of the same
 * file.
 */
package com.android.libary.mediapicker.glide;

/**
 * Glide model for the picture embedded in a media file (its cover art); AudioCoverLoader loads it.
 */
public class AudioCoverModel {
    private final String path;

    public AudioCoverModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        // String.valueOf makes a null path safe to compare and hash; two models with null paths
        // are equal.
        return obj instanceof AudioCoverModel && String.valueOf(path).equals(String.valueOf(((AudioCoverModel) obj).path));
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }

    // Glide's cache key is built from this text, so it differs from the plain path's key
    @Override
    public String toString() {
        return "AudioCoverModel:" + path;
    }
}
