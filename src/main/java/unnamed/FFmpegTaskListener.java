/*
 * A single callback whose flag tells the implementer whether more work will follow.
 */
package unnamed;

/**
 * Told on the main thread when the running command was cancelled, and whether queued commands
 * remain.
 */
public interface FFmpegTaskListener {
    void onTaskCancelled(boolean isTasksRemaining);
}
