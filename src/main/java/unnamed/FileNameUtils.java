/*
 * Extracts a file extension from a path string.
 */
package unnamed;

import android.text.TextUtils;

public class FileNameUtils {
    public static String getExtension(String path) {
        return getExtension(path, null);
    }

    /**
     * Takes the text after the last dot anywhere in the path, so /a.b/song gives b/song; null,
     * empty or dotless paths give the default.
     */
    public static String getExtension(String path, String defaultExtension) {
        if (!TextUtils.isEmpty(path)) {
            int extensionPoint = path.lastIndexOf(".");
            if (extensionPoint > -1) {
                return path.substring(extensionPoint + 1);
            }
        }
        return defaultExtension;
    }
}
