/*
 * Shows the progress and then the result of conversion jobs run by SaveService. onCreate reads the
 * audio and concat job lists from the intent, works out how many jobs are pending besides the
 * current one, and passes the lists to SaveService.enqueueAudio(). Progress returns as
 * ConvertEvent posts on the EventBus, which onFfmpegExecuteEvent turns into the progress view, a
 * stop dialog or the finished view. Once the last job is done, an audio result goes to an
 * AudioPlayer whose position drives the seek bar through a RepeatingHandler. A video result opens
 * in an external viewer.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCloseListener;
import com.android.libary.mediapicker.activity.ActivityNavigator;
import com.android.libary.mediapicker.activity.AudioPlayer;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.ConcatEntity;
import com.meldevex.mp3cutter.ringtonemaker.model.ConvertEvent;
import com.meldevex.mp3cutter.ringtonemaker.model.ServiceEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityChecks;
import unnamed.FFmpegTaskListener;
import unnamed.FileNameUtils;
import unnamed.ImageOptions;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.TimeFormatter;
import unnamed.TrackFormats;

public class SaveActivity extends ShareActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView backImage;
    private TextView titleText;

    private ImageView coverImage;
    private TextView nameText;
    private TextView formatText;
    private TextView durationText;

    private View playButton;
    private View pauseButton;
    private SeekBar seekBar;
    private ProgressBar progressBar;

    private TextView locationText;
    private TextView percentText;
    private View runInBackgroundButton;
    private View cancelButton;

    /**
     * Created by preparePlayer() and reused for later files; it stays null until the last job
     * finishes, which is why the play toggle checks it.
     */
    private AudioPlayer player;
    /**
     * Recreated each time playback starts; refreshPlayerControls() stops it and drops it, so at
     * most one timer ticks at a time.
     */
    private RepeatingHandler progressTimer;
    /**
     * Set by the player's error listener; while true, play hands the file to another app instead
     * of the in-page player.
     */
    private boolean playbackFailed;
    /**
     * Tracks onPause/onResume so that a stop event arriving in the background does not open a
     * dialog.
     */
    private boolean paused;
    /**
     * Prevents several stop dialogs from stacking when stop events repeat; it is cleared when the
     * dialog is dismissed.
     */
    private boolean stopDialogShown;

    private ArrayList<AudioParameters> audioParameters;
    private ArrayList<ConcatEntity> concatEntities;
    /**
     * Jobs still waiting besides the one shown. Zero or less means this is the last job, which
     * shows a close icon instead of a back arrow and sends back and cancel through the full-cancel
     * path.
     */
    private int taskCount;

    /**
     * Picks the cover placeholder and decides whether play uses the in-page player or an external
     * video viewer. onCreate recomputes it from whether any job list is non-empty, and each
     * progress event then replaces it with its own flag.
     */
    private boolean isAudio = true;

    private boolean openedFromOutside;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // True when opened from SaveService's notification or for another app's audio; decides
            // how the home button leaves.
            openedFromOutside = intent.getBooleanExtra("from_id", false);

            audioParameters = intent.getParcelableArrayListExtra("data_1");
            concatEntities = intent.getParcelableArrayListExtra("data_3");

            isAudio = (audioParameters != null && audioParameters.size() > 0)
                    || (concatEntities != null && concatEntities.size() > 0);
            taskCount = audioParameters != null ? audioParameters.size() : 0;
            taskCount = concatEntities != null ? (taskCount + concatEntities.size()) : taskCount;
            // When nothing is converting yet, the job about to run is not counted as pending. For
            // example, 2 audio and 1 concat items with isConverting() false give 2; if a
            // conversion is already running, all 3 count.
            taskCount = taskCount > 0 && !isConverting() ? taskCount - 1 : taskCount;
        }

        applyTransparentStatusBar();
        setContentView(R.layout.activity_save_task);

        backImage = findViewById(R.id.img_back);
        titleText = findViewById(R.id.text_title);
        coverImage = findViewById(R.id.img_cover);
        nameText = findViewById(R.id.text_name);
        formatText = findViewById(R.id.text_format);
        durationText = findViewById(R.id.text_duration);
        playButton = findViewById(R.id.img_play);
        pauseButton = findViewById(R.id.img_pause);
        seekBar = findViewById(R.id.audio_seek_bar);
        progressBar = findViewById(R.id.progress_bar);
        locationText = findViewById(R.id.text_location);
        percentText = findViewById(R.id.text_percent);
        runInBackgroundButton = findViewById(R.id.btn_run_in_background);
        cancelButton = findViewById(R.id.btn_cancel_conversion);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        runInBackgroundButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        locationText.setOnClickListener(this);
        findViewById(R.id.img_home).setOnClickListener(this);

        coverImage.setImageResource(isAudio ?
                R.drawable.mp_ic_placeholder_music : R.drawable.ic_placeholder_movie);
        backImage.setImageResource(taskCount <= 0 ?
                R.drawable.mp_ic_close_white_24dp : R.drawable.mp_ic_arrow_back_white_24dp);
        if (taskCount > 0) {
            locationText.setText(getString(R.string.text_n_task_processing, String.valueOf(taskCount)));
            locationText.setVisibility(View.VISIBLE);
        }

        boolean shouldUpdate = (audioParameters != null && audioParameters.size() > 0)
                || (concatEntities != null && concatEntities.size() > 0);
        // With no jobs passed and nothing converting, this still enqueues, using null or empty
        // lists. With no jobs passed and a conversion running, the screen just follows the ongoing
        // work.
        if (shouldUpdate || !isConverting()) {
            ServiceEvent event = new ServiceEvent(true);
            event.setAudioList(audioParameters);
            event.setConcatList(concatEntities);
            SaveService.enqueueAudio(this, event);
        }
        showAdView(R.id.parent_ad_view, adOptions, largeAdListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Registered here and unregistered only in onDestroy, so events keep arriving while
        // paused. The isRegistered check in registerEventBus() stops repeated resumes from
        // registering twice.
        registerEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (player != null) {
            // Playback stops in the background, and the refresh also stops the progress timer.
            player.pause();
            refreshPlayerControls();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // With no queued jobs left, leaving during a conversion goes through the cancel
        // confirmation instead of closing directly.
        if (taskCount <= 0 && isConverting()) {
            onClick(cancelButton);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_conversion:
                try {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_cancel_converting)
                            .setMessage(R.string.dialog_message_cancel_conversion)
                            .setNegativeButton(R.string.dialog_button_exit, null)
                            .setPositiveButton(R.string.dialog_button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Delete file when cancel.
                                                if (taskCount <= 0) {
                                                    // As the only job, the whole conversion is
                                                    // cancelled, the service is stopped and the screen
                                                    // is closed.
                                                    cancelConversion();
                                                    SaveService.stopService(SaveActivity.this);
                                                    finish();
                                                } else {
                                                    // With jobs queued, only the current one is
                                                    // cancelled. The queue resumes only if the listener
                                                    // reports jobs remaining and this screen is not
                                                    // finishing.
                                                    cancelCurrentTask(new FFmpegTaskListener() {
                                                        @Override
                                                        public void onTaskCancelled(boolean isTasksRemaining) {
                                                            if (isTasksRemaining &&
                                                                    !ActivityChecks.isFinishing(SaveActivity.this)) {
                                                                SaveService.resumeQueue(SaveActivity.this);
                                                            }
                                                        }
                                                    });
                                                }
                                                // audioFile is the output named by the most recent
                                                // event, so this deletes the file of the job being
                                                // cancelled.
                                                if (audioFile != null && audioFile.exists()) {
                                                    audioFile.delete();
                                                }
                                            } catch (Throwable e) {
                                                // ignored
                                            }
                                        }
                                    })
                            .show();
                } catch (Throwable e) {
                    // ignored
                }
                break;

            case R.id.btn_run_in_background:
                ActivityNavigator.goHome(this);
                break;

            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_home:
                // When opened from outside and this activity is the task root, nothing sits behind
                // it. After the ad, the whole task is finished and MenuActivity starts in a fresh
                // task; in every other case goHome() is used.
                if (openedFromOutside) {
                    if (isTaskRoot()) {
                        showAdThen(() -> {
                            finishAffinity();
                            Intent menu = new Intent(SaveActivity.this, MenuActivity.class);
                            menu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(menu);
                        });
                    } else {
                        ActivityNavigator.goHome(this);
                    }
                } else {
                    ActivityNavigator.goHome(this);
                }
                break;

            // Play and pause share one handler. A video result or failed audio goes to an external
            // app; otherwise the in-page player toggles.
            case R.id.img_pause:
            case R.id.img_play:
                if (!isAudio) {
                    // Open the converted video in an external player.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(audioFile), "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Throwable e) {
                        ToastUtils.show(this, R.string.toast_codec_not_supported);
                    }
                    break;
                }

                if (playbackFailed) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(audioFile), "audio/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Throwable e) {
                        ToastUtils.show(this, R.string.toast_codec_not_supported);
                    }
                    break;
                }

                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    // Refreshing before the timer is created swaps the buttons and stops any
                    // earlier timer, so the new timer below is the only one ticking.
                    refreshPlayerControls();
                    if (player.isPlaying()) {
                        progressTimer = new RepeatingHandler();
                        progressTimer.setListener(new RepeatingHandler.TickListener() {
                            @Override
                            public void onTick() {
                                int position = player.getCurrentPosition();
                                // At the end of the file, the refresh stops this timer and shows
                                // play again; before that, the seek bar and time label follow the
                                // player's position.
                                if (position >= player.getDuration()) {
                                    refreshPlayerControls();
                                } else {
                                    seekBar.setProgress(position);
                                    percentText.setText(TimeFormatter.formatDurationTenths(position));
                                }
                            }
                        });
                        progressTimer.start();
                    }
                }
                break;

            case R.id.text_location:
                // Opens InProgressActivity while jobs remain, otherwise MyConvertActivity.
                startActivity(new Intent(this,
                        taskCount > 0 ? InProgressActivity.class : MyConvertActivity.class));
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. The timer's setProgress() calls also fire this callback
        // and must not feed positions back into the player. The player exists at this point
        // because the seek bar is shown only in the success branch that calls preparePlayer().
        if (fromUser) {
            player.seekTo(progress);
            percentText.setText(TimeFormatter.formatDurationTenths(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            // ignored
        }
    }

    private void registerEventBus() {
        // re-register
        try {
            EventBus bus = EventBus.getDefault();
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * Delivered on the main thread, so the view changes below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onFfmpegExecuteEvent(ConvertEvent event) {
        final File file = event != null ? event.getFile() : null;
        // Events without a file are dropped, as are events that arrive after the activity has
        // begun finishing.
        if (ActivityChecks.isFinishing(this) || event == null || file == null) {
            return;
        }

        try {
            // Every accepted event repoints audioFile, so playback and cancel deletion act on the
            // file the latest event named.
            audioFile = file;
            switch (event.getStatus()) {
                // Status 0 updates progress. It refreshes the pending count, the media kind, name,
                // extension and progress, and keeps the player controls hidden.
                case 0:
                    if (taskCount != event.getPendingCount()) {
                        taskCount = event.getPendingCount();
                        backImage.setImageResource(taskCount <= 0 ?
                                R.drawable.mp_ic_close_white_24dp : R.drawable.mp_ic_arrow_back_white_24dp);
                        if (taskCount > 0) {
                            locationText.setText(getString(R.string.text_n_task_processing, String.valueOf(taskCount)));
                            locationText.setVisibility(View.VISIBLE);
                        } else {
                            locationText.setVisibility(View.GONE);
                        }
                    }

                    if (isAudio != event.isAudio()) {
                        isAudio = event.isAudio();
                        coverImage.setImageResource(isAudio ?
                                R.drawable.mp_ic_placeholder_music : R.drawable.ic_placeholder_movie);
                    }

                    nameText.setText(audioFile.getName());
                    formatText.setText(FileNameUtils.getExtension(audioFile.getPath()));
                    // A progress of zero or less means no percentage is known yet, so the bar
                    // switches to indeterminate.
                    progressBar.setIndeterminate(event.getProgress() <= 0);
                    progressBar.setProgress((int) event.getProgress());

                    // With no percentage but some processed time, only the elapsed time is shown.
                    // Otherwise the total is estimated as processed time × 100 / percent, shown as
                    // processed/total; for example, 30000 ms at 25% gives 120000 ms. If both are
                    // zero, the float 0/0 is NaN, which the long cast turns into 0.
                    if (event.getProgress() <= 0 && event.getProcessedTime() > 0) {
                        percentText.setText(TimeFormatter.formatDurationTenths(event.getProcessedTime()));
                    } else {
                        String percentString = String.format(Locale.getDefault(), "%.2f", event.getProgress());
                        percentText.setText(event.getProgress() <= 0 ? "..." : percentString + "%");
                        long duration = (long) (event.getProcessedTime() * 100.0F / event.getProgress());
                        durationText.setText(TimeFormatter.formatDurationTenths(event.getProcessedTime()) + "/" +
                                TimeFormatter.formatDurationTenths(duration));
                    }

                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    break;

                case 1:
                    // A stop event shows one dialog at a time and none while paused. Dismissing
                    // the dialog closes the screen only if no jobs are pending.
                    if (stopDialogShown || paused) break;
                    stopDialogShown = true;
                    new AlertDialog.Builder(this)
                            .setTitle(audioFile.getName())
                            .setMessage(R.string.dialog_message_task_stop)
                            .setPositiveButton(R.string.dialog_button_ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    stopDialogShown = false;
                                    if (taskCount <= 0) {
                                        finish();
                                    }
                                }
                            })
                            .show();
                    break;

                case 2:
                    // When other jobs are still pending, a finished job only updates the count;
                    // the result view is built only when the last job is done.
                    taskCount = event.getPendingCount();
                    if (event.getPendingCount() <= 0) {
                        backImage.setImageResource(R.drawable.mp_ic_arrow_back_white_24dp);
                        titleText.setText(R.string.text_convert_sucessfully);
                        durationText.setText(buildFileInfo(audioFile, event.getProcessedTime()));
                        locationText.setText(getString(R.string.text_location, audioFile.getPath()));
                        locationText.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        seekBar.setVisibility(View.GONE);
                        percentText.setVisibility(View.GONE);
                        runInBackgroundButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        initViews();

                        // Both kinds request a media scan. Audio also gets the in-page player and
                        // a cover through AudioCoverModel, while video gets its cover loaded from
                        // the file path.
                        if (event.isAudio()) {
                            requestMediaScan();

                            percentText.setText("00:00.0");
                            percentText.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            preparePlayer(audioFile);
                            loadMusicCover(audioFile.getPath());
                        } else {
                            requestMediaScan();

                            loadMovieCover(audioFile.getPath());
                        }

                        showSuccessDialog(audioFile.getName());
                    }
                    break;

                default:
                    break;
            }
        } catch (Throwable e) {
            System.gc();
        }
    }

    private void showSuccessDialog(final String name) {
        new AlertDialog.Builder(SaveActivity.this)
                .setTitle(R.string.text_convert_sucessfully)
                .setMessage(name)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK only offers an interstitial, whose showing depends on
                                // shouldShowAd(); no listener runs when it closes.
                                showInterstitial((AdCloseListener) null, shouldShowAd(120, 3));
                            }
                        })
                .show();
    }

    private String buildFileInfo(File file, long duration) {
        // When the event gives no duration, duration and size are read from the file itself;
        // otherwise the result is "duration | size".
        if (duration <= 0) return readFileInfo(file);
        return TimeFormatter.formatDurationTenths(duration) + " | " + StringUtils.formatFileSize(file.length());
    }

    @Deprecated
    private String readFileInfo(File file) {
        StringBuilder sb = new StringBuilder();
        MediaExtractor extractor = null;
        try {
            if (file.exists()) {
                extractor = new MediaExtractor();
                extractor.setDataSource(file.getPath());
                // Tries the audio track first, then video. KEY_DURATION is in microseconds, so
                // 5000000 becomes 5000 ms before formatting, and a missing key gives 0.
                MediaFormat format = TrackFormats.findAudioFormat(extractor);
                if (format == null) {
                    format = TrackFormats.findVideoFormat(extractor);
                }
                if (format != null) {
                    long duration = format.containsKey(MediaFormat.KEY_DURATION) ?
                            format.getLong(MediaFormat.KEY_DURATION) : 0;
                    sb.append(TimeFormatter.formatDurationTenths(duration / 1000)).append(" | ")
                            .append(StringUtils.formatFileSize(file.length()));
                } else {
                    sb.append(StringUtils.formatFileSize(file.length()));
                }
            }
        } catch (final Throwable e) {
            // Any extractor failure still gives the size alone, and finally releases the extractor
            // either way. A file that does not exist gives an empty string.
            sb.append(StringUtils.formatFileSize(file.length()));
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
        return sb.toString();
    }

    private void preparePlayer(File file) {
        // Listeners are attached only when the player is first created; later calls reuse the
        // player and only open the new path.
        if (player == null) {
            player = new AudioPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playbackFailed = true;
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null) {
                        playbackFailed = false;
                        // The seek bar range is the duration in milliseconds, the same unit as the
                        // positions the timer feeds it.
                        seekBar.setMax(mp.getDuration());
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        percentText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        player.open(file.getPath(), false, false);
        refreshPlayerControls();
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Throwable e) {
                // ignored
            }
            refreshPlayerControls();
        }
    }

    private void refreshPlayerControls() {
        try {
            if (progressTimer != null) {
                // Every state change calls this method, so this is where the progress ticks stop
                // on pause, at end of file and on release.
                progressTimer.stop();
                progressTimer = null;
            }
            if (player != null) {
                playButton.setVisibility(player.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(!player.isPlaying() ? View.GONE : View.VISIBLE);
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    private void loadMovieCover(String path) {
        // Disk and memory caching are both off, so each call decodes the file again; the
        // placeholder, error and fallback all use the movie icon.
        ImageOptions opt = new ImageOptions().placeholder(R.drawable.mp_ic_placeholder_movie)
                .error(R.drawable.mp_ic_placeholder_movie)
                .fallback(R.drawable.mp_ic_placeholder_movie)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop();
        opt = opt.skipMemoryCache(true);
        opt = opt.dontAnimate();
        com.android.libary.mediapicker.glide.ImageLoader.with(getApplicationContext())
                .asBitmap()
                .load(path)
                .apply(opt)
                .into(coverImage);
    }

    private void loadMusicCover(String path) {
        // Uses the same options as loadMovieCover but with the music icon, and loads the image
        // through AudioCoverModel instead of the raw path.
        ImageOptions opt = new ImageOptions().placeholder(R.drawable.mp_ic_placeholder_music)
                .error(R.drawable.mp_ic_placeholder_music)
                .fallback(R.drawable.mp_ic_placeholder_music)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop();
        opt = opt.skipMemoryCache(true);
        opt = opt.dontAnimate();
        com.android.libary.mediapicker.glide.ImageLoader.with(getApplicationContext())
                .asBitmap()
                .load(new com.android.libary.mediapicker.glide.AudioCoverModel(path))
                .apply(opt)
                .into(coverImage);
    }

}
