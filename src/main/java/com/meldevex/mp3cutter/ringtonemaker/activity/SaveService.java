/*
 * Runs queued audio jobs through an FFmpeg executor as a foreground service, either trimming or
 * re-encoding single files or joining several files into one. Callers use the static helpers,
 * which put an action id and an optional ServiceEvent into an intent. onStartCommand adds the
 * event's audio and concat items to the two static queues and, when the executor is idle, starts
 * the chain processNextAudio then processNextConcat. Each job's callback frees its output path in
 * queuedPaths and polls the next item, so jobs run one at a time. Progress, results and errors go
 * out as ConvertEvent objects on the default EventBus and as notifications, and each finished file
 * is media-scanned and its metadata saved in AudioDatabase. The lock object guards both queues and
 * queuedPaths.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.ConcatEntity;
import com.meldevex.mp3cutter.ringtonemaker.model.ConvertEvent;
import com.meldevex.mp3cutter.ringtonemaker.model.IOParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.MediaInfo;
import com.meldevex.mp3cutter.ringtonemaker.model.QueuedItem;
import com.meldevex.mp3cutter.ringtonemaker.model.ServiceEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import unnamed.AnalyzeCallback;
import unnamed.AppUtils;
import unnamed.AudioDatabase;
import unnamed.AudioParametersReader;
import unnamed.CommandBuilder;
import unnamed.CommandCallback;
import unnamed.ConvertCallback;
import unnamed.FFmpegExecutor;
import unnamed.FileNameUtils;
import unnamed.FileUtils;
import unnamed.IoUtils;
import unnamed.MediaScanner;
import unnamed.ProgressCallback;
import unnamed.StringUtils;
import unnamed.TimeFormatter;

public class SaveService extends Service {
    /**
     * Action ids travel in EXTRA_ACTION_ID and are dispatched in onStartCommand. Id 4 has no
     * constant: the notification's Stop button sends it, and it is handled the same way as
     * ACTION_STOP_SERVICE.
     */
    private static final int ACTION_SAVE = 1;
    private static final int ACTION_PROCESS = 2;
    private static final int ACTION_POST_PENDING_EVENTS = 5;
    private static final int ACTION_STOP_SERVICE = 3;
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_ACTION_ID = "action_id";
    /**
     * One channel carries both the ongoing progress notification and the result notifications.
     * createChannel creates it lazily on Android O and later.
     */
    private static final String CHANNEL_ID = "bundle_channel_id";
    /**
     * Boolean extra put on the content intents of both notification kinds.
     */
    private static final String EXTRA_FROM_ID = "from_id";
    private static final int ACTION_CONVERT_CONCAT_FILE = 6;
    /**
     * Static FIFO queues of jobs that have not started. The poll methods take from index 0 and a
     * job leaves its queue when it starts, so the queues never hold the running job. Access here
     * goes through lock, and onDestroy empties them.
     */
    public static final ArrayList<AudioParameters> pendingAudio = new ArrayList<>();
    public static final ArrayList<ConcatEntity> pendingConcat = new ArrayList<>();
    /**
     * Id of the foreground notification. showResultNotification posts each result under the
     * current id and then increments it, so later progress notifications use a fresh id and do not
     * overwrite the result.
     */
    private int notificationId = 0x3e9;
    private FFmpegExecutor executor;
    private NotificationManager notificationManager;

    /**
     * Output paths of jobs that have been polled and not yet finished. markQueued adds a path when
     * its job is polled, and unmarkQueued removes it in the job's callback. While a path is listed
     * here, queueAudio and queueConcat ignore new items for it, and the poll methods discard
     * queued items with the same path.
     */
    private final ArrayList<String> queuedPaths = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Resolved once in onCreate and used only as the accent colour of result notifications.
     */
    private int primaryColor;

    public SaveService() {
    }

    /**
     * startForegroundService requires the service to call startForeground soon afterwards.
     * onCreate does this, and so does the ACTION_SAVE branch through showProgress.
     */
    public static void enqueueAudio(Context context, ServiceEvent data) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra(EXTRA_ACTION_ID, ACTION_SAVE);
        intent.putExtra(EXTRA_DATA, data);

        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Asks the service to poll the next job. onStartCommand ignores the request while the executor
     * is running.
     */
    public static void resumeQueue(Context context) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra(EXTRA_ACTION_ID, ACTION_PROCESS);

        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * The branch for this action shows and then removes the foreground notification. It does not
     * call stopSelf or touch the queues.
     */
    public static void stopService(Context context) {
        Intent i = new Intent(context, SaveService.class);
        i.putExtra(EXTRA_ACTION_ID, ACTION_STOP_SERVICE);
        ContextCompat.startForegroundService(context, i);
    }

    /**
     * Makes the service post a QueuedItem list of pending jobs on EventBus without changing the
     * queues.
     */
    public static void requestPendingEvents(Context context) {
        Intent i = new Intent(context, SaveService.class);
        i.putExtra(EXTRA_ACTION_ID, ACTION_POST_PENDING_EVENTS);
        ContextCompat.startForegroundService(context, i);
    }

    /**
     * Takes the same path through handleEvent as enqueueAudio, but this branch shows no progress
     * notification before queuing.
     */
    public static void enqueueConcat(Context context, ServiceEvent data) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra(EXTRA_ACTION_ID, ACTION_CONVERT_CONCAT_FILE);
        intent.putExtra(EXTRA_DATA, data);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        initNotificationManager();
        showForeground();

        executor = FFmpegExecutor.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int actionId = intent.getIntExtra(EXTRA_ACTION_ID, -1);
            switch (actionId) {
                case ACTION_SAVE:
                    // Shows an indeterminate bar with the default title and text until the first
                    // onProgress call replaces it.
                    showProgress(0, 0, true, null, null);
                    ServiceEvent event = intent.getParcelableExtra(EXTRA_DATA);
                    if (event != null) {
                        handleEvent(event);
                    }
                    break;
                // Only reports what is still pending (type 1 audio, type 3 concat). Nothing is
                // removed from the queues here. The notification stays only while a job runs.
                case ACTION_POST_PENDING_EVENTS:
                    showForeground();
                    // The notification is shown first and removed only when idle, so
                    // startForeground is still called once for this start request.
                    if (!executor.isRunning()) {
                        stopForeground(true);
                    }
                    postPendingEvents();
                    break;
                case ACTION_CONVERT_CONCAT_FILE:
                    ServiceEvent data = intent.getParcelableExtra(EXTRA_DATA);
                    if (data != null) {
                        handleEvent(data);
                    }
                    break;
                case ACTION_PROCESS:
                    // Prevents a second chain from starting while a running job's callback is
                    // going to poll the next item anyway.
                    if (!executor.isRunning()) {
                        processNextAudio();
                    }
                    break;
                case ACTION_STOP_SERVICE:
                // Sent by the stop action built in buildNotification.
                case 4:
                    showForeground();
                    stopForeground(true);
                    break;
                default:
                    showForeground();
                    break;
            }
        } else {
            showForeground();
        }

        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand with a null intent. That branch only shows the foreground notification
        // and starts no job.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Pending jobs do not outlive the service: both static queues and the running-path set
            // are emptied.
            synchronized (lock) {
                pendingAudio.clear();
                pendingConcat.clear();
                queuedPaths.clear();
            }
        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void initNotificationManager() {
        // Uses the typed lookup on API 23 and later, and falls back to the string-keyed lookup
        // when that is unavailable or returned null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager == null) {
            notificationManager = getSystemService(NotificationManager.class);
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Queues first, then starts work only when the executor is idle. If a job is running, its
     * callback picks up the new items when it polls.
     */
    private void handleEvent(ServiceEvent event) {
        if (event != null) {
            // The same flag governs both lists. True appends each item; false removes the pending
            // item with the same output path.
            boolean append = event.isAppend();
            queueAudio(event.getAudioList(), append);
            queueConcat(event.getConcatList(), append);

            if (!executor.isRunning()) {
                processNextAudio();
            }
        }
    }

    private void postPendingEvents() {
        // Only items with a queue id are reported. With two pending audio items and one concat
        // item that all have ids, the list holds three entries, audio first, each in queue order.
        ArrayList<QueuedItem> data = new ArrayList<>();
        synchronized (lock) {
            for (AudioParameters p : pendingAudio) {
                if (p != null && p.getQueueId() != null) {
                    data.add(new QueuedItem(1, p.getOutputPath(), p.getQueueId()));
                }
            }

            for (ConcatEntity en : pendingConcat) {
                if (en != null && en.getQueueId() != null) {
                    data.add(new QueuedItem(3, en.getOutputPath(), en.getQueueId()));
                }
            }

            // An empty result posts nothing, so subscribers get no event rather than an empty
            // list.
            if (data.size() > 0) {
                postEvent(data);
            }
        }
    }

    private void queueAudio(ArrayList<AudioParameters> list, boolean append) {
        if (list != null) {
            synchronized (lock) {
                for (AudioParameters p : list) {
                    // Drops items with a null output path, and items whose path belongs to a
                    // running job, for both append and remove. An item whose path is only pending,
                    // not running, is appended again.
                    if (p != null && p.getOutputPath() != null && isNotQueued(p.getOutputPath())) {
                        if (append) {
                            pendingAudio.add(p);
                        } else {
                            removeAudio(p.getOutputPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes only the first pending item whose output path matches. The caller holds lock.
     */
    private void removeAudio(String output) {
        Iterator<AudioParameters> iterator = pendingAudio.iterator();
        while (iterator.hasNext()) {
            AudioParameters oldParams = iterator.next();
            if (oldParams != null && oldParams.getOutputPath() != null) {
                if (StringUtils.isEqual(output, oldParams.getOutputPath())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Mirrors queueAudio for concat jobs and uses the same queuedPaths check.
     */
    private void queueConcat(ArrayList<ConcatEntity> list, boolean append) {
        if (list != null) {
            synchronized (lock) {
                for (ConcatEntity p : list) {
                    if (p != null && p.getOutputPath() != null && isNotQueued(p.getOutputPath())) {
                        if (append) {
                            pendingConcat.add(p);
                        } else {
                            removeConcat(p.getOutputPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes only the first matching concat item. Called with lock held.
     */
    private void removeConcat(String output) {
        Iterator<ConcatEntity> iterator = pendingConcat.iterator();
        while (iterator.hasNext()) {
            ConcatEntity e = iterator.next();
            if (e != null && e.getOutputPath() != null) {
                if (StringUtils.isEqual(output, e.getOutputPath())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Synchronized on the service instance like the other notification methods, so concurrent
     * callers cannot interleave updates. startForeground with the same id replaces the shown
     * notification, and notify posts it again under that id.
     */
    synchronized private void showProgress(int max, int progress, boolean indeterminate, String title, String content) {
        initNotificationManager();
        if (notificationManager != null) {
            try {
                NotificationCompat.Builder notification = buildNotification();
                notification.setProgress(max, progress, indeterminate);

                // An empty title or content keeps the default texts from buildNotification.
                if (!TextUtils.isEmpty(title)) {
                    notification.setContentTitle(title);
                }

                if (!TextUtils.isEmpty(content)) {
                    notification.setContentText(content);
                }

                Notification noti = notification.build();
                startForeground(notificationId, noti);
                notificationManager.notify(this.notificationId, noti);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Shows the default notification without progress. Unlike showProgress it does not call
     * initNotificationManager, so it does nothing until onCreate has set the manager.
     */
    synchronized protected void showForeground() {
        if (notificationManager != null) {
            try {
                NotificationCompat.Builder notification = buildNotification();
                startForeground(notificationId, notification.build());
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Posts a separate, auto-cancelling notification that opens MyConvertActivity.
     */
    synchronized private void showResultNotification(String title, String message) {
        initNotificationManager();
        if (notificationManager != null) {
            try {
                Intent intent = new Intent(this, MyConvertActivity.class);
                intent.putExtra(EXTRA_FROM_ID, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setColor(primaryColor)
                        .setContentTitle(title == null ? "Saved!" : title)
                        .setContentText(message == null ? "" : message)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setProgress(0, 0, false)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT));

                createChannel(notificationManager);

                // Removing the ongoing notification first leaves only the result visible. The next
                // job's progress call brings the service back to the foreground.
                stopForeground(true);

                // Post-increment: the result is posted under the current id, say 10, and the next
                // job's progress notification uses 11.
                notificationManager.notify(notificationId++, notification.build());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Builds the default progress notification. Each call also makes sure the channel exists.
     */
    private NotificationCompat.Builder buildNotification() {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra(EXTRA_FROM_ID, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent i = new Intent(this, SaveService.class);
        // Action 4 backs the Stop button. onStartCommand responds to it only by removing the
        // foreground notification.
        i.putExtra(EXTRA_ACTION_ID, 4);
        i.setPackage(getPackageName());
        PendingIntent closeAction = PendingIntent.getService(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_notification_stopservice, getString(R.string.dialog_button_stop), closeAction)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setColor(0xFF2196F3)
                .setContentTitle(getString(R.string.text_converting))
                .setContentText(getString(R.string.text_please_wait))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));

        createChannel(notificationManager);

        return notification;
    }

    private static void createChannel(NotificationManager nm) {
        // Channels exist only on API 26 and later. An existing channel is reused, so the settings
        // below take effect only when it is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            NotificationChannel channel = nm.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                // Low importance, with sound and vibration off, keeps the frequent progress
                // updates silent.
                channel = new NotificationChannel(CHANNEL_ID, "MP3Cutter", NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Throwables from posting are swallowed so they never reach the job callbacks.
     */
    private static void postEvent(Object event) {
        try {
            EventBus.getDefault().post(event);
        } catch (Throwable e) {
        }
    }

    /**
     * Takes the head of the queue. An item whose path is running is dropped and the loop moves on,
     * so null means no runnable item is left.
     */
    private ConcatEntity pollConcat() {
        synchronized (lock) {
            while (!pendingConcat.isEmpty()) {
                ConcatEntity result = pendingConcat.remove(0);
                pendingConcat.trimToSize();

                if (result != null && markQueued(result.getOutputPath())) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Same as pollConcat but for audio jobs. The path of a returned item is already marked as
     * running.
     */
    private AudioParameters pollAudio() {
        synchronized (lock) {
            while (!pendingAudio.isEmpty()) {
                AudioParameters result = pendingAudio.remove(0);
                pendingAudio.trimToSize();

                if (result != null && markQueued(result.getOutputPath())) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns false for a null path or one already running, and the poll methods then discard that
     * item. For example, two queued items with output a.mp3 polled while a.mp3 runs are both
     * discarded.
     */
    private boolean markQueued(String path) {
        synchronized (lock) {
            try {
                if (path == null || queuedPaths.contains(path)) {
                    return false;
                }
                return queuedPaths.add(path);
            } catch (Throwable e) {
                return false;
            }
        }
    }

    private boolean isNotQueued(String path) {
        synchronized (lock) {
            return !queuedPaths.contains(path);
        }
    }

    /**
     * Called from each job's callback so a later job for the same output path can run.
     */
    private void unmarkQueued(String path) {
        synchronized (lock) {
            try {
                if (path != null && queuedPaths.contains(path)) {
                    queuedPaths.remove(path);
                    queuedPaths.trimToSize();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The arguments are joined with spaces only for the log line; the executor receives the array.
     * If execute throws, the callback gets onError and then onFinish, which lets the job's error
     * path run.
     */
    private void runCommand(String[] commands, final CommandCallback callback) {
        try {
            StringBuilder sb = new StringBuilder();
            for (String cm : commands) {
                sb.append(cm);
                sb.append(" ");
            }
            System.err.println("devuser: cmd: " + sb);
            // A null callback is replaced by a default CommandCallback.
            executor.execute(commands, callback == null ? new CommandCallback() : callback);
        } catch (Throwable th) {
            if (callback != null) {
                callback.onError(th.getMessage());
                callback.onFinish();
            }
        }
    }

    /**
     * Each job's callback calls this again, whether the job succeeded or failed, so the queue
     * drains one job at a time. When no audio job is left, the chain moves on to concat jobs.
     */
    private void processNextAudio() {
        final AudioParameters audioParams = pollAudio();

        if (audioParams != null) {
            convertAudio(audioParams, new ConvertCallback() {
                @Override
                public void onSuccess(String cmd) {
                    // Frees the output path this callback reports. The path was given through
                    // setOutputFile before onSuccess or onError was called.
                    unmarkQueued(getOutputPath());
                    processNextAudio();
                }

                @Override
                public void onError(String error) {
                    unmarkQueued(getOutputPath());
                    processNextAudio();
                }
            });
        } else {
            processNextConcat();
        }
    }

    private void convertAudio(final AudioParameters audioParams, final ConvertCallback callback) {
        // FFmpeg writes to tmp.<extension> in the app's files directory. Only on success does that
        // file become the real output, either moved or remuxed with cover art. Every audio job
        // reuses the same temp name, and jobs run one at a time.
        File tmpFilesDir = FileUtils.getDirectory(this, "files");
        final File tempAudioFile = new File(tmpFilesDir, "tmp." + audioParams.getExtension());
        final File outputAudioFile = new File(audioParams.getOutputPath());

        // Trimmed length, passed to ProgressCallback as the total for progress reporting.
        final long total = audioParams.getTrimmedDuration();

        // This onSuccess does not call super. The success notification and event come from
        // onConvertSuccess instead, after the file is in place.
        ProgressHandler nextCallback = new ProgressHandler(total, outputAudioFile, true) {
            @Override
            public void onSuccess(long timeMs) {
                try {
                    // With a cover, FFmpeg runs a second time to mux the image into the output. If
                    // that step fails, the plain temp file is moved instead.
                    if (audioParams.hasCover() && !TextUtils.isEmpty(audioParams.getCoverPath())) {
                        addCoverArt(tempAudioFile.getPath(), audioParams.getCoverPath(), audioParams.getOutputPath(),
                                new CommandCallback() {
                            @Override
                            public void onSuccess(String cmd) {
                                try {
                                    tempAudioFile.delete();
                                } catch (Throwable e) {
                                }
                                onConvertSuccess(outputAudioFile, timeMs, callback);
                            }

                            @Override
                            public void onError(String error) {
                                try {
                                    // Fallback without cover art: renameTo moves the temp file to
                                    // the output path.
                                    if (tempAudioFile.exists() && tempAudioFile.renameTo(outputAudioFile)) {
                                        onConvertSuccess(outputAudioFile, timeMs, callback);
                                    } else {
                                        onConvertError(outputAudioFile, "can't move file to output folder", callback);
                                    }
                                } catch (Throwable e) {
                                    onConvertError(outputAudioFile, e.getMessage(), callback);
                                }
                            }
                        });
                    } else {
                        // When renameTo returns false, the job is reported as an error with a
                        // fixed message.
                        if (tempAudioFile.exists() && tempAudioFile.renameTo(outputAudioFile)) {
                            onConvertSuccess(outputAudioFile, timeMs, callback);
                        } else if (callback != null) {
                            onConvertError(outputAudioFile, "can't move file to output folder", callback);
                        }
                    }
                } catch (Throwable e) {
                    onConvertError(outputAudioFile, e.getMessage(), callback);
                }
            }

            @Override
            public void onError(String msg) {
                // FFmpeg failed, so no move is attempted.
                onConvertError(outputAudioFile, msg, callback);
            }
        };

        extractAudio(audioParams, tempAudioFile.getPath(), nextCallback);
    }

    /**
     * Runs in this order: result notification, status-2 event with the count of still-queued jobs,
     * media scan, then metadata read. The job callback, which starts the next job, runs only after
     * readMetadata completes.
     */
    private void onConvertSuccess(final File file, long duration, final ConvertCallback callback) {
        showResultNotification(getString(R.string.text_convert_sucessfully), file.getName());
        ConvertEvent event = new ConvertEvent(2, file);
        event.setDeleteLogFile(true);
        event.setPendingCount(pendingCount());
        event.setProcessedTime(duration);
        postEvent(event);
        MediaScanner.scanFile(getApplicationContext(), file.getPath());

        readMetadata(file, new CompletionCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.setOutputFile(file);
                    callback.onSuccess(file.getPath());
                }
            }
        });
    }

    /**
     * Drops the foreground notification and posts a status-1 event carrying the message. The
     * callback still runs, so the next job starts.
     */
    private void onConvertError(final File file, String msg, final ConvertCallback callback) {
        stopForeground(true);
        ConvertEvent event = new ConvertEvent(1, file);
        event.setDeleteLogFile(true);
        event.setPendingCount(pendingCount());
        event.setMessage(msg);
        postEvent(event);
        if (callback != null) {
            callback.setOutputFile(file);
            callback.onError(msg);
        }
    }

    /**
     * Builds: -i input -vn, optional -ss/-to, then either stream copy or metadata and encoding
     * options, then -y output. -vn drops video streams such as embedded images. Placed after -i,
     * -ss and -to act as output options that cut the input.
     */
    public void extractAudio(AudioParameters param, String output, final CommandCallback callback) {
        CommandBuilder builder = new CommandBuilder();
        builder.add("-i").add(param.getPath());
        builder.add("-vn");

        if (param.isTrimmed()) {
            String mStartTrim = TimeFormatter.formatDurationTenths(param.getStartMs());
            String mEndTrim = TimeFormatter.formatDurationTenths(param.getEndMs());
            builder.add("-ss").add(mStartTrim);
            builder.add("-to").add(mEndTrim);
        }

        // Stream copy is used only when the format is unchanged and the parameters allow copying.
        // Metadata and encoding options are skipped in that case.
        if (param.isSameFormat() && param.isCopyable()) {
            builder.add("-acodec").add("copy");
        } else {
            if (!TextUtils.isEmpty(param.getTitle())) {
                builder.add("-metadata").add("title=" + param.getTitle());
            }
            if (!TextUtils.isEmpty(param.getAlbum())) {
                builder.add("-metadata").add("album=" + param.getAlbum());
            }
            if (!TextUtils.isEmpty(param.getArtist())) {
                builder.add("-metadata").add("artist=" + param.getArtist());
            }
            if (!TextUtils.isEmpty(param.getGenre())) {
                builder.add("-metadata").add("genre=" + param.getGenre());
            }
            // A comment tag is always written when re-encoding.
            builder.add("-metadata").add("comment=" + AppUtils.getComment(getPackageName()));

            if (param.isCustomEncoding()) {
                // Example: sample rate "44100Hz" becomes -ar 44100, and bitrate "128kbps" becomes
                // -ab 128k once "bps" is removed.
                builder.add("-af").add("volume=" + param.getVolume());
                builder.add("-ac").add(param.getChannels());
                if (!TextUtils.isEmpty(param.getSampleRate())) {
                    builder.add("-ar").add(param.getSampleRate().replace("Hz", ""));
                }

                if (!TextUtils.isEmpty(param.getBitrate())) {
                    builder.add("-ab").add(param.getBitrate().replace("bps", ""));
                }
            }
        }

        // -y overwrites a temp file left by an earlier job.
        builder.add("-y").add(output);

        runCommand(builder.build(), callback);
    }

    /**
     * Maps the first audio stream of the first input and the first video stream, the image, of the
     * second. Both are copied without re-encoding, and -id3v2_version 3 selects ID3v2.3 tags.
     */
    public void addCoverArt(String input, String imgPath, String output, final CommandCallback callback) {
        CommandBuilder builder = new CommandBuilder();
        builder.add("-i").add(input);
        builder.add("-i").add(imgPath);
        builder.add("-map").add("0:a:0");
        builder.add("-map").add("1:v:0");
        builder.add("-c").add("copy");
        builder.add("-id3v2_version").add("3");
        builder.add("-y").add(output);
        runCommand(builder.build(), callback);
    }

    /**
     * Runs concat jobs one after another. When none is left, it returns to processNextAudio only
     * if items are still pending, so audio queued during the concat chain is picked up and empty
     * queues end the chain.
     */
    private void processNextConcat() {
        final ConcatEntity entity = pollConcat();
        if (entity != null) {
            concatEntity(entity, new ConvertCallback() {
                @Override
                public void onSuccess(String cmd) {
                    unmarkQueued(getOutputPath());
                    processNextConcat();
                }

                @Override
                public void onError(String error) {
                    unmarkQueued(getOutputPath());
                    processNextConcat();
                }
            });
        } else if (pendingCount() > 0) {
            processNextAudio();
        }
    }

    private void concatEntity(final ConcatEntity entity, final ConvertCallback callback) {
        ArrayList<IOParameters> dataList = entity.getItems();
        // An entity with a null or empty item list starts no command and does not call the
        // callback.
        if (dataList != null && !dataList.isEmpty()) {
            if (entity.useConcatList()) {// dung cach dunc list to concat
                concatWithList(dataList, entity.getOutputPath(), callback);
            } else {
                prepareConcat(dataList, entity.getOutputPath(), callback);
            }
        }
    }

    /**
     * Writes an FFmpeg concat-demuxer script and joins the trimmed pieces by stream copy, so the
     * inputs need matching codecs.
     */
    private void concatWithList(final ArrayList<IOParameters> list, String output, final ConvertCallback callback) {
        File tmpFilesDir = FileUtils.getDirectory(this, "files");
        final File outputFile = new File(output);

        // Sum of the trimmed durations of the items written to the script, used as the progress
        // total.
        float totalDuration = 0;

        File txtFile = new File(tmpFilesDir, "concat.txt");
        FileOutputStream fos = null;
        try {
            StringBuilder content = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                IOParameters param = list.get(i);
                // Items that are null or report no duration are left out of both the script and
                // the total.
                if (param != null && param.getDurationMs() > 0) {
                    totalDuration += param.getTrimmedDuration();
                    // Single quotes are closed, escaped and reopened: a path a'b.mp3 is written as
                    // file 'a'\''b.mp3'.
                    String inputPath = param.getPath().replace("'", "'\\''");
                    content.append("file '").append(inputPath).append("'\r\n");
                    // Times are converted from milliseconds to seconds, so startMs 1500 gives
                    // inpoint 1.5 and endMs 4000 gives outpoint 4.0.
                    content.append("inpoint ").append(param.getStartMs() / 1000f).append("\r\n");
                    content.append("outpoint ").append(param.getEndMs() / 1000f).append("\r\n");
                    content.append("duration ").append(param.getTrimmedDuration() / 1000f).append("\r\n");
                }
            }

            // Deletes any earlier script so each job writes a fresh concat.txt.
            if (txtFile.exists()) {
                txtFile.delete();
            }

            fos = new FileOutputStream(txtFile);
            fos.write(content.toString().getBytes());
            fos.flush();
        } catch (Throwable th) {

        } finally {
            IoUtils.closeQuietly(fos);
        }

        // super comes first for the notification, status-2 event and media scan. Metadata is then
        // saved before the job callback starts the next job.
        final ProgressHandler nextCallback = new ProgressHandler(totalDuration, outputFile, true) {
            @Override
            public void onSuccess(long timeMs) {
                super.onSuccess(timeMs);
                readMetadata(outputFile, new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.setOutputFile(outputFile);
                            callback.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (callback != null) {
                    callback.setOutputFile(outputFile);
                    callback.onError(msg);
                }
            }
        };

        concatDemuxer(txtFile.getPath(), output, nextCallback);
    }

    /**
     * Filter-based join. Keeps only items with a duration, then re-encodes them in one FFmpeg run,
     * so inputs in different formats can be combined.
     */
    private void prepareConcat(final ArrayList<IOParameters> list, String output, final ConvertCallback callback) {
        float totalDuration = 0;
        ArrayList<IOParameters> dataList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            IOParameters param = list.get(i);
            if (param != null && param.getDurationMs() > 0) {
                totalDuration += param.getTrimmedDuration();
                dataList.add(param);
            }
        }

        final File outputFile = new File(output);
        final ProgressHandler nextCallback = new ProgressHandler(totalDuration, outputFile, true) {
            @Override
            public void onSuccess(long timeMs) {
                super.onSuccess(timeMs);
                readMetadata(outputFile, new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.setOutputFile(outputFile);
                            callback.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (callback != null) {
                    callback.setOutputFile(outputFile);
                    callback.onError(msg);
                }
            }
        };

        concatFilter(dataList, outputFile.getPath(), nextCallback);
    }

    /**
     * -safe 0 lets the script list absolute paths and arbitrary file names.
     */
    private void concatDemuxer(String input, String output, final CommandCallback callback) {
        CommandBuilder builder = new CommandBuilder();
        builder.add("-f").add("concat");
        builder.add("-safe").add("0");
        builder.add("-i").add(input);
        builder.add("-c").add("copy");
        builder.add("-y").add(output);
        runCommand(builder.build(), callback);
    }

    /**
     * An -ss/-to pair before an -i trims that input only. The concat filter then joins the inputs
     * in list order.
     */
    private void concatFilter(ArrayList<IOParameters> dataList, String output, final CommandCallback callback) {
        CommandBuilder builder = new CommandBuilder();
        for (IOParameters p : dataList) {
            if (p.isTrimmed()) {
                String mStartTrim = TimeFormatter.formatDurationTenths(p.getStartMs());
                String mEndTrim = TimeFormatter.formatDurationTenths(p.getEndMs());
                builder.add("-ss").add(mStartTrim);
                builder.add("-to").add(mEndTrim);
            }
            builder.add("-i").add(p.getPath());
        }

        // Example: three inputs give concat=n=3:v=0:a=1[a], meaning one audio stream and no video,
        // labelled [a] and mapped as the only output stream.
        builder.add("-filter_complex").add("concat=n=" + dataList.size() + ":v=0:a=1[a]");
        builder.add("-map").add("[a]");
        // -q:a 3 requests variable-bitrate quality level 3 from the encoder.
        builder.add("-q:a").add("3");
        builder.add("-y").add(output);
        runCommand(builder.build(), callback);
    }

    /**
     * Runs FFmpeg with only an input so that it reports stream information. If another command is
     * running, the callback finishes at once without probing.
     */
    public void probeFile(String input, final AnalyzeCallback callback) {
        if (!executor.isRunning()) {
            CommandBuilder builder = new CommandBuilder();
            builder.add("-i").add(input);
            runCommand(builder.build(), callback);
        } else {
            callback.onFinish();
        }
    }

    /**
     * Counts only queued jobs. The running job was removed when it was polled, so the last job
     * reports 0 when it finishes.
     */
    private int pendingCount() {
        synchronized (lock) {
            return pendingAudio.size() + pendingConcat.size();
        }
    }

    /**
     * Prefers the tags the reader finds. If it reports no metadata or no duration, an FFmpeg probe
     * fills in the tags, sample rate, bitrate and format before saving. A null reader result skips
     * saving but still completes.
     */
    private void readMetadata(final File file, final CompletionCallback callback) {
        final AudioParameters parameters = AudioParametersReader.readFile(file, getString(R.string.text_unknown));
        if (parameters != null) {
            if (parameters.hasMetadata() && parameters.getDurationMs() > 0) {
                AudioDatabase.getInstance(getApplicationContext()).save(parameters);
                callback.onComplete();
            } else {
                probeFile(file.getPath(), new AnalyzeCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        try {
                            MediaInfo mediaInfo = getMediaInfo();
                            parameters.setArtist(mediaInfo.getArtist());
                            parameters.setGenre(mediaInfo.getGenre());
                            parameters.setAlbum(mediaInfo.getAlbum());
                            parameters.setTitle(mediaInfo.getTitle());
                            if (mediaInfo.getSampleRate() > 0) {
                                // Example: a probed rate of 44100 is stored as "44100Hz", the same
                                // form from which extractAudio strips "Hz".
                                parameters.setSampleRate(mediaInfo.getSampleRate() + "Hz");
                            }

                            if (mediaInfo.getBitrate() > 0) {
                                // A probed bitrate of 128 is stored as "128kbps".
                                parameters.setBitrate(mediaInfo.getBitrate() + "kbps");
                            }

                            if (!TextUtils.isEmpty(mediaInfo.getCodec())) {
                                String ext = FileNameUtils.getExtension(parameters.getPath(), "");
                                // Example: extension mp3 and codec mp3 give "mp3(mp3)".
                                parameters.setFormatInfo(ext + "(" + mediaInfo.getCodec() + ")");
                            }

                            AudioDatabase.getInstance(getApplicationContext()).save(parameters);
                            callback.onComplete();
                        } catch (Throwable th) {
                        }
                    }
                });
            }
        } else {
            callback.onComplete();
        }
    }

    /**
     * Base callback whose empty onComplete each caller of readMetadata overrides.
     */
    class CompletionCallback {
        void onComplete() {

        }
    }

    /**
     * Turns executor callbacks into notifications and ConvertEvents for one output file. A single
     * ConvertEvent is reused and changed for each post: status 0 on progress, 2 on success, 1 on
     * error.
     */
    class ProgressHandler extends ProgressCallback {
        File outputFile;
        private ConvertEvent progressEvent;

        ProgressHandler(float total, File outputFile, boolean deleteLogFile) {
            super(total);

            this.outputFile = outputFile;
            progressEvent = new ConvertEvent();
            progressEvent.setFile(this.outputFile);
            progressEvent.setDeleteLogFile(deleteLogFile);
        }

        @Override
        public void onSuccess(long timeMs) {
            showResultNotification(getString(R.string.text_convert_sucessfully), outputFile.getName());
            progressEvent.setStatus(2);
            progressEvent.setPendingCount(pendingCount());
            progressEvent.setProcessedTime(timeMs);
            postEvent(progressEvent);
            MediaScanner.scanFile(getApplicationContext(), outputFile.getPath());
        }

        @Override
        public void onProgress(float progress, long time) {
            // Example: progress 42.567 shows "42.57%" as text, with a comma decimal in some
            // locales, and 42 of 100 on the bar because the cast truncates.
            String p = String.format(Locale.getDefault(), "%.2f", progress);
            showProgress(100, (int) progress, false, outputFile.getName(), p + "%");

            progressEvent.setStatus(0);
            progressEvent.setPendingCount(pendingCount());
            progressEvent.setProgress(progress);
            progressEvent.setProcessedTime(time);
            postEvent(progressEvent);
        }

        @Override
        public void onError(String msg) {
            // Drops the foreground notification before reporting status 1 with the message.
            stopForeground(true);

            progressEvent.setStatus(1);
            progressEvent.setPendingCount(pendingCount());
            progressEvent.setMessage(msg);
            postEvent(progressEvent);
        }
    }
}
