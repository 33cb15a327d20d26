/*
 * Hands one path to the system media scanner without waiting for or reporting the result.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {
    /**
     * Asks the system to add the file to the MediaStore.
     */
    public static void scanFile(Context context, String path) {
        try {
            // No mime type is passed, so the scanner decides the type itself, and no completion
            // callback is given.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } catch (Throwable ignored) {
        }
    }
}
