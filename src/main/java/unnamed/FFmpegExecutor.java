/*
 * A process-wide singleton that keeps an ffmpeg executable under the app's files dir and runs it.
 * load and execute both queue their work on one daemon worker thread, so a check or download
 * finishes before any command queued after it, and commands run strictly one after another. Each
 * command's output lines, result and finish are posted in order to the main looper. commandCount
 * rises on the caller's thread in execute and falls on the worker when the process ends, and
 * cancel reads the volatile process field to kill the running command from another thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Runs the ffmpeg binary kept in the app's files dir, one command at a time on a background
 * thread; every callback comes on the main thread. load() fetches the binary when it is missing
 * or does not run.
 */
public class FFmpegExecutor {
    private static FFmpegExecutor instance;

    /**
     * A fixed path under getFilesDir; download writes a sibling .tmp file and renames it to this
     * path.
     */
    private final File binary;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Loading and commands share this one thread, so commands wait for a running download.
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ffmpeg");
            // Daemon, so an idle worker never keeps the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });
    // Commands given and not yet ended: the running one plus those waiting.
    private final AtomicInteger commandCount = new AtomicInteger();
    /**
     * Filled by addListener and emptied by cancel, so each listener hears of at most one
     * cancellation.
     */
    private final ArrayList<FFmpegTaskListener> listeners = new ArrayList<>();
    /**
     * Set only while a command's process runs on the worker; volatile so that cancel on another
     * thread sees it.
     */
    private volatile Process process;
    /**
     * Written by the worker in load and read from other threads, hence volatile; it stays false
     * until a load succeeds.
     */
    private volatile boolean supported;

    private FFmpegExecutor(Context context) {
        binary = new File(context.getFilesDir(), "ffmpeg");
    }

    public static synchronized FFmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegExecutor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reports started, then failed when no url gave a binary that runs, then finished either way.
     * A binary already in place that runs is kept.
     */
    public void load(final String[] urls, final FFmpegListener listener) throws FFmpegNotSupportedException {
        // The served binary is a Linux executable, as Android is Linux.
        if (!"Linux".equals(System.getProperty("os.name"))) {
            // Thrown on the caller's thread before anything is queued, so on such a system no
            // listener method is ever called.
            throw new FFmpegNotSupportedException("ffmpeg needs Linux, not " + System.getProperty("os.name"));
        }
        // Posted rather than called, so onFFmpegStarted reaches the listener on the main thread
        // even when load is called from elsewhere.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFFmpegStarted();
            }
        });
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A working binary skips the download, and a downloaded one must still pass the
                // -version check to count; a corrupt download therefore leaves supported false.
                supported = runs() || (download(urls) && runs());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!supported) {
                            listener.onFFmpegFailed();
                        }
                        listener.onFFmpegFinished();
                    }
                });
            }
        });
    }

    public boolean isSupported() {
        // canExecute is checked again, so a binary that was removed or lost its execute bit after
        // load reads as unsupported.
        return supported && binary.canExecute();
    }

    /**
     * True from execute() until the process of that command has ended (results may still be on
     * their way to the main thread).
     */
    public boolean isRunning() {
        // Counts queued commands too, so two calls to execute keep this true until both processes
        // have ended.
        return commandCount.get() > 0;
    }

    public void addListener(FFmpegTaskListener listener) {
        listeners.add(listener);
    }

    /**
     * args are the arguments after the binary. The callback gets each output line (stderr merged
     * into stdout), then onSuccess or onError with the whole output, then onFinish.
     */
    public void execute(final String[] args, final CommandCallback callback) {
        // Counted before queueing, so isRunning is already true when execute returns, even while
        // the worker is still busy with load.
        commandCount.incrementAndGet();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runCommand(args, callback);
            }
        });
    }

    /**
     * Kills the running command, which then ends with onError. The added listeners are told once
     * whether commands still wait, and dropped.
     */
    public void cancel() {
        Process running = process;
        // The running command is one of the counted ones, so more than one while a process runs,
        // or any while none runs, means others still wait; a count of 3 with a process gives true.
        final boolean remaining = commandCount.get() > (running != null ? 1 : 0);
        if (running != null) {
            // Queued commands are not removed, and each still runs after this one ends.
            running.destroy();
        }
        // Copied before clearing, so the posted loop walks a list that no later addListener can
        // change.
        final ArrayList<FFmpegTaskListener> told = new ArrayList<>(listeners);
        listeners.clear();
        post(new Runnable() {
            @Override
            public void run() {
                for (FFmpegTaskListener listener : told) {
                    listener.onTaskCancelled(remaining);
                }
            }
        });
    }

    private void runCommand(String[] args, final CommandCallback callback) {
        StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            // The binary path comes first and args follow unchanged; no shell is involved, so
            // arguments need no quoting.
            String[] command = new String[args.length + 1];
            command[0] = binary.getPath();
            System.arraycopy(args, 0, command, 1, args.length);
            // Merging stderr is what brings ffmpeg's log, which it writes to stderr, in as lines
            // here.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // readLine also ends a line at the '\r' that ffmpeg puts after each progress line.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String outputLine = line;
                // Lines are posted in read order, and the main looper runs posts in order, so
                // every line arrives before the result posted afterwards.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(outputLine);
                    }
                });
            }
            // Only exit code 0 counts as success; a process killed by cancel exits otherwise and
            // reports through onError.
            success = process.waitFor() == 0;
        } catch (Exception e) {
            // When starting or reading fails, the exception's text is appended to the output
            // passed to onError.
            output.append(e);
        } finally {
            // Cleared and decremented in finally, so cancel and isRunning see the end even when
            // the command threw.
            process = null;
            commandCount.decrementAndGet();
        }

        final String text = output.toString();
        final boolean succeeded = success;
        post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    callback.onSuccess(text);
                } else {
                    callback.onError(text);
                }
                callback.onFinish();
            }
        });
    }

    /**
     * Saves the body of the first url that answers 200 as the binary, executable.
     */
    private boolean download(String[] urls) {
        // Writing to a .tmp file and renaming it keeps a half-written file from ever sitting at
        // the binary path.
        File tmp = new File(binary.getPath() + ".tmp");
        for (String url : urls) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(60 * 1000);
                // Any other status, or any exception, moves on to the next url.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    binary.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[64 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // Both the rename and the execute bit must succeed; otherwise the loop tries
                    // the next url, which overwrites the tmp file.
                    if (tmp.renameTo(binary) && binary.setExecutable(true)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Reached only when every url has failed; it removes any partial download left behind.
        tmp.delete();
        return false;
    }

    /**
     * True when `ffmpeg -version` exits 0.
     */
    private boolean runs() {
        // A missing file also fails canExecute, so a first load goes straight to the download.
        if (!binary.canExecute()) {
            return false;
        }
        try {
            Process check = new ProcessBuilder(binary.getPath(), "-version").redirectErrorStream(true).start();
            try (InputStream in = check.getInputStream()) {
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // drained so the process never blocks on a full pipe
                }
            }
            // Only exit 0 counts; a binary that cannot start at all throws and ends up in the
            // catch.
            return check.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
