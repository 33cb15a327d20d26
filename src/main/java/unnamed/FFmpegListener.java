package unnamed;

/**
 * Reports FFmpegExecutor.load on the main thread: started, then finished (the binary runs) or
 * failed.
 */
public interface FFmpegListener {
    void onFFmpegStarted();

    void onFFmpegFinished();

    void onFFmpegFailed();
}
