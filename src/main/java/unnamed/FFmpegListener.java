/*
 * Callbacks without arguments; an implementation reacts to each stage of one load.
 */
package unnamed;

/**
 * Reports FFmpegExecutor.load on the main thread: started, then failed when no binary runs, then
 * finished either way.
 */
public interface FFmpegListener {
    void onFFmpegStarted();

    void onFFmpegFinished();

    void onFFmpegFailed();
}
