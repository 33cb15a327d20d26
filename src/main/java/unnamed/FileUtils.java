/*
 * Resolves and creates the folders the app writes into: named folders under shared storage with a
 * private fallback, and scratch folders under the cache dir.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * A folder of the app on the device's shared storage, e.g. "MyMP3Cutter/audio", made if
     * missing. When shared storage can't be written, the folder goes into the app's files dir.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // An existing folder is kept as is; only when it is missing and can't be made does the
        // name move under getFilesDir, and that mkdirs result goes unchecked.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(context.getFilesDir(), name);
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Where the app's own results such as cropped photos go.
     */
    public static File getOutputDir(Context context) {
        return getDirectory(context, "MyMP3Cutter");
    }

    public static File getTempDir(Context context, String name) {
        // Under the cache dir, so the system may clear it; an existing folder is reused as is.
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
