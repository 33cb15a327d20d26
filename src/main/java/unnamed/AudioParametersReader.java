/*
 * Reads an audio file's technical parameters and tags into an AudioParameters object. readFile
 * opens the file with MediaExtractor and takes the audio track format from TrackFormats. It fills
 * codec, duration, bitrate, sample rate and channel count, using defaults for missing keys, then
 * reads tags through MediaMetadataRetriever. When no audio track is found or anything throws,
 * fallbackParameters builds a reduced record from the file itself; a missing file yields null.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;

import java.io.File;

public class AudioParametersReader {
    public static AudioParameters read(String path, String explicitExtension) {
        return readFile(new File(path), explicitExtension);
    }

    public static AudioParameters readFile(File file, String explicitExtension) {
        AudioParameters parameters = null;
        MediaExtractor extractor = null;

        try {
            // A missing file skips every step and leaves parameters null, which is what the caller
            // receives.
            if (file.exists()) {
                extractor = new MediaExtractor();
                extractor.setDataSource(file.getPath());

                // A null format goes to the fallback record instead of throwing.
                MediaFormat mediaFormat = TrackFormats.findAudioFormat(extractor);
                if (mediaFormat != null) {
                    boolean fastSeeking = TrackFormats.supportsFastSeeking(mediaFormat);

                    String codec = null;
                    if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                        codec = mediaFormat.getString(MediaFormat.KEY_MIME);
                    }

                    long duration = 0;
                    if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    }

                    int avgBitrate = 96;
                    if (mediaFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        // The format reports bits per second, so 128000 becomes 128 kbps; without
                        // the key the 96 default is shown.
                        avgBitrate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE) / 1000;
                    }

                    int sampleRate = 44100;
                    if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }

                    int channels = 2;
                    if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    String extension = FileNameUtils.getExtension(file.getPath(), explicitExtension);

                    parameters = new AudioParameters();
                    parameters.setLastModified(file.lastModified());
                    parameters.setChannels(channels);
                    parameters.setFormatInfo(extension + " (" + CodecNames.getCodec(codec) + ")");
                    // KEY_DURATION is in microseconds, so duration / 1000 passes milliseconds,
                    // e.g. 180000000 becomes 180000.
                    parameters.setFileInfo(file.getPath(), file.getName(), extension, avgBitrate + "kbps", sampleRate + "Hz", duration / 1000, file.length(), true, fastSeeking);

                    // Must run after setFileInfo, because fillMetadata reads the path back from
                    // the parameters object.
                    fillMetadata(parameters);
                } else {
                    parameters = fallbackParameters(file, explicitExtension);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as setDataSource throwing on an unreadable file, still yields a
            // record rather than null.
            parameters = fallbackParameters(file, explicitExtension);
        } finally {
            // The native extractor is released on every path, and a failure while releasing is
            // swallowed so it cannot replace the result.
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return parameters;
    }

    /**
     * Uses only file system facts: mono, fixed 24kbps and 44100Hz labels, zero duration and both
     * flags false, with the codec guessed from the extension.
     */
    private static AudioParameters fallbackParameters(File file, String explicitExtension) {
        AudioParameters parameters;
        String extension = FileNameUtils.getExtension(file.getPath(), explicitExtension);
        parameters = new AudioParameters();
        parameters.setLastModified(file.lastModified());
        parameters.setChannels(1);
        parameters.setFormatInfo(extension + "(" + CodecNames.getCodecByExtension(extension) + ")");
        parameters.setFileInfo(file.getPath(), file.getName(), extension, "24kbps", "44100Hz", 0L, file.length(), false, false);
        return parameters;
    }
    /**
     * Each tag takes whatever the retriever returns; a failure leaves the remaining tags unset
     * without touching the rest of the record.
     */
    private static void fillMetadata(AudioParameters audio) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(audio.getPath());
            audio.setTitle(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            audio.setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            audio.setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            audio.setGenre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        } catch (Throwable e) {
            // ignore
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }


}
