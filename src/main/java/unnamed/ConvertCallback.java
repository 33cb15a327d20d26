/*
 * getOutputPath returns null until setOutputFile is called, so it is meaningful only once the
 * output file is known; both result hooks are empty defaults.
 */
package unnamed;

import java.io.File;

/**
 * Result of one conversion in SaveService, carrying the file it wrote (or meant to write).
 */
public class ConvertCallback {
    private File outputFile;

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public String getOutputPath() {
        return outputFile == null ? null : outputFile.getPath();
    }

    public void onSuccess(String output) {
    }

    public void onError(String message) {
    }
}
