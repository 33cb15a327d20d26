/*
 * Turns MIME types and file extensions into short codec labels for format descriptions. Known
 * types come from fixed tables filled once in the static block, and unknown MIME types fall back
 * to their subtype.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodecNames {
    /**
     * Only the static block writes to these maps; the concurrent maps allow lookups from any
     * thread.
     */
    private static final Map<String, String> mimeToCodec = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> extensionToCodec = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> videoMimeToCodec = new ConcurrentHashMap<String, String>();

    static {
        mimeToCodec.put("audio/aac", "aac");

        mimeToCodec.put("audio/x-aac", "aac");
        mimeToCodec.put("audio/aacp", "aac");
        mimeToCodec.put("audio/3gpp", "aac");
        mimeToCodec.put("audio/3gpp2", "aac");
        mimeToCodec.put("audio/mp4", "aac");
        mimeToCodec.put("audio/mp4a", "aac");
        mimeToCodec.put("audio/amr-wb", "aac");
        mimeToCodec.put("audio/mp4a-latm", "aac");
        mimeToCodec.put("audio/mpeg4-generic", "aac");
        mimeToCodec.put("audio/m4a", "aac");

        mimeToCodec.put("audio/ogg", "vorbis");
        mimeToCodec.put("audio/mpeg", "mp3");
        mimeToCodec.put("audio/oga", "flac");
        mimeToCodec.put("audio/flac", "flac");

        mimeToCodec.put("audio/wav", "wav");
        mimeToCodec.put("audio/x-wav", "wav");

        mimeToCodec.put("audio/wma", "wma");
        mimeToCodec.put("audio/x-ms-wma", "wma");
        mimeToCodec.put("audio/x-ms-wmx", "wmx");

        extensionToCodec.put("oga", "flac");

        videoMimeToCodec.put("video/3gpp", "h263");
        videoMimeToCodec.put("video/avc", "h264");
        videoMimeToCodec.put("video/avc1", "h264");
        videoMimeToCodec.put("video/hevc", "h265");
    }

    /**
     * getCodec never returns null, so equals is always called on a string; e.g. audio/mp4a-latm
     * gives true, audio/mpeg gives false.
     */
    public static boolean isAac(String mimeType) {
        return getCodec(mimeType).equals("aac");
    }

    /**
     * Lookup is exact and case-sensitive; anything not in extensionToCodec, including null,
     * returns an empty string.
     */
    public static String getCodecByExtension(String extension) {
        if (extension != null) {
            if (extensionToCodec.containsKey(extension)) {
                return extensionToCodec.get(extension);
            }
        }
        return "";
    }

    public static String getCodec(String mimeType) {
        if (mimeType != null) {
            if (mimeToCodec.containsKey(mimeType)) {
                return mimeToCodec.get(mimeType);
            }
            // Unmapped types use the part after the first slash: audio/opus gives opus, while a
            // value with no slash gives an empty string.
            String[] tokens = mimeType.split("/");
            if (tokens.length > 1) {
                return tokens[1];
            }
        }
        return "";
    }
}
