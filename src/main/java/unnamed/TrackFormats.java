/*
 * Finds tracks by mime prefix in a MediaExtractor's data. The find methods only read formats,
 * while selectTrackFormat also selects the audio track, so later sample reads come from it.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Track formats of a MediaExtractor.
 */
public class TrackFormats {
    /**
     * Returns the first track whose mime starts with the prefix, so with two audio tracks the
     * lower index wins; -1 when none matches or there are no tracks.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    public static MediaFormat findAudioFormat(MediaExtractor extractor) {
        int track = findTrack(extractor, "audio/");
        return track > -1 ? extractor.getTrackFormat(track) : null;
    }

    public static MediaFormat findVideoFormat(MediaExtractor extractor) {
        int track = findTrack(extractor, "video/");
        return track > -1 ? extractor.getTrackFormat(track) : null;
    }

    /**
     * Selects the first audio track, and returns its format; null when there is none.
     */
    public static MediaFormat selectTrackFormat(MediaExtractor extractor) {
        int track = findTrack(extractor, "audio/");
        if (track < 0) {
            return null;
        }
        extractor.selectTrack(track);
        return extractor.getTrackFormat(track);
    }

    public static boolean isAac(MediaFormat format) {
        // The mime string, which is null when the format lacks one, goes straight to
        // CodecNames.isAac.
        return CodecNames.isAac(format.getString(MediaFormat.KEY_MIME));
    }

    /**
     * A track with a known duration can be sought to any time.
     */
    public static boolean supportsFastSeeking(MediaFormat format) {
        return format.containsKey(MediaFormat.KEY_DURATION);
    }
}
