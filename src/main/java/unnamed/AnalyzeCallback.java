/*
 * Parses ffmpeg's probe output line by line into the MediaInfo that getMediaInfo returns.
 * onProgress tries each line against the tag, duration and audio-stream patterns in that order,
 * and returns after the first kind that matches, so one line feeds only one group of fields. Tags
 * and the audio fields keep their first value, while bitrate can be overwritten by a later line.
 * The MediaInfo is filled as lines arrive, so it is complete only once every output line has been
 * passed in.
 */
package unnamed;

import com.meldevex.mp3cutter.ringtonemaker.model.MediaInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what `ffmpeg -i FILE` prints into a MediaInfo. ffmpeg exits with an error for want of an
 * output file, so the lines are read as they come, whatever the outcome.
 */
public class AnalyzeCallback extends CommandCallback {
    /**
     * Matches indented metadata lines such as "    title           : Song"; group 1 is the key and
     * group 2 the rest of the line, and case is ignored so "TITLE" matches too.
     */
    private static final Pattern TAG = Pattern.compile("^\\s+(title|artist|album|genre)\\s*: (.*)$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Hours, minutes and seconds with an optional fraction; a line reading "Duration: N/A" does
     * not match, so the duration stays unset.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern BITRATE = Pattern.compile("(\\d+) kb/s");
    private static final Pattern AUDIO = Pattern.compile("Stream #.*: Audio: ([^ ,]+)");
    private static final Pattern SAMPLE_RATE = Pattern.compile("(\\d+) Hz, ([^,]+)");
    /**
     * Numeric layouts anchored at the start: "3 channels" fills group 1 only, and "5.1" gives
     * groups 5 and 1.
     */
    private static final Pattern LAYOUT = Pattern.compile("^(\\d+)(?: channels|\\.(\\d+))");
    private final MediaInfo mediaInfo = new MediaInfo();

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public void onProgress(String line) {
        Matcher m = TAG.matcher(line);
        if (m.find()) {
            // The first of each tag is the file's own (stream tags come after it).
            String key = m.group(1).toLowerCase();
            String value = m.group(2).trim();
            if (key.equals("title") && mediaInfo.getTitle() == null) {
                mediaInfo.setTitle(value);
            } else if (key.equals("artist") && mediaInfo.getArtist() == null) {
                mediaInfo.setArtist(value);
            } else if (key.equals("album") && mediaInfo.getAlbum() == null) {
                mediaInfo.setAlbum(value);
            } else if (key.equals("genre") && mediaInfo.getGenre() == null) {
                mediaInfo.setGenre(value);
            }
            return;
        }

        m = DURATION.matcher(line);
        if (m.find()) {
            // Example: 00:03:25.47 gives (0*3600 + 3*60)*1000 + round(25.47*1000) = 180000 + 25470
            // = 205470 ms.
            mediaInfo.setDurationMs((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                    + Math.round(Double.parseDouble(m.group(3)) * 1000));
            // The Duration line also carries the whole file's "bitrate: N kb/s", and BITRATE takes
            // the first "N kb/s" on it.
            Matcher bitrateMatcher = BITRATE.matcher(line);
            if (bitrateMatcher.find()) {
                mediaInfo.setBitrate(Integer.parseInt(bitrateMatcher.group(1)));
            }
            return;
        }

        // Only the first audio stream counts. Example:
        // "Stream #0:0: Audio: mp3, 44100 Hz, stereo, fltp, 128 kb/s"
        m = AUDIO.matcher(line);
        if (m.find() && !mediaInfo.hasAudio()) {
            mediaInfo.setHasAudio(true);
            // Group 1 takes the codec name up to the first space or comma, which is "mp3" in the
            // example.
            mediaInfo.setCodec(m.group(1));
            Matcher sampleRateMatcher = SAMPLE_RATE.matcher(line);
            if (sampleRateMatcher.find()) {
                mediaInfo.setSampleRate(Integer.parseInt(sampleRateMatcher.group(1)));
                // Group 2 is the text after "Hz, " up to the next comma, the channel layout
                // ("stereo" in the example), which parseChannels turns into a count.
                mediaInfo.setChannels(parseChannels(sampleRateMatcher.group(2).trim()));
            }
            // The stream's own bitrate is closer than the file's, which counts a cover too.
            Matcher bitrateMatcher = BITRATE.matcher(line);
            if (bitrateMatcher.find()) {
                mediaInfo.setBitrate(Integer.parseInt(bitrateMatcher.group(1)));
            }
        }
    }

    /**
     * mono 1, stereo 2, "5.1" or "5.1(side)" 6, "3 channels" 3; 0 for a layout not known here.
     */
    private static int parseChannels(String layout) {
        if (layout.startsWith("mono")) {
            return 1;
        } else if (layout.startsWith("stereo") || layout.startsWith("downmix")) {
            return 2;
        } else if (layout.startsWith("quad")) {
            return 4;
        }
        Matcher m = LAYOUT.matcher(layout);
        if (m.find()) {
            // "5.1(side)" matches with groups 5 and 1 and gives 6; "3 channels" has no group 2 and
            // gives 3; "7.1" gives 8.
            return Integer.parseInt(m.group(1)) + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
        }
        return 0;
    }
}
