/*
 * Parses each output line passed to onProgress(String) and keeps the last time found, reporting it
 * as a percentage through onProgress(float, long). onSuccess(String) drops the output and passes
 * that time on. Subclasses override the two no-op hooks.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the time=HH:MM:SS.xx of ffmpeg's progress lines into a percentage of the expected
 * output length. Errors arrive through onError(String).
 */
public class ProgressCallback extends CommandCallback {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private final float totalMs;
    private long timeMs;

    public ProgressCallback(float totalMs) {
        this.totalMs = totalMs;
    }

    @Override
    public void onProgress(String line) {
        Matcher m = TIME.matcher(line);
        if (m.find()) {
            // Example: time=01:02:03.5 gives (3600 + 120) * 1000 + 3500 = 3723500 ms; only the
            // first match in a line counts, the percentage is capped at 100, and a total of 0 or
            // less reports 0.
            timeMs = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                    + Math.round(Double.parseDouble(m.group(3)) * 1000);
            // Example: time=00:00:02.50 against a total of 5000 ms gives 50%.
            onProgress(totalMs > 0 ? Math.min(100f, timeMs * 100f / totalMs) : 0f, timeMs);
        }
    }

    @Override
    public void onSuccess(String output) {
        // If no line matched, timeMs is still 0.
        onSuccess(timeMs);
    }

    public void onProgress(float percent, long timeMs) {
    }

    /**
     * timeMs is the last time ffmpeg reported, the length written.
     */
    public void onSuccess(long timeMs) {
    }
}
