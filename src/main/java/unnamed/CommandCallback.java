/*
 * Every hook is an empty default, so a subclass overrides only the stages it needs, as
 * AnalyzeCallback does with onProgress.
 */
package unnamed;

/**
 * Results of one FFmpegExecutor command, all on the main thread: each output line, then success or
 * error with the whole output, then finish.
 */
public class CommandCallback {
    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onError(String output) {
    }

    public void onFinish() {
    }
}
