/*
 * Lets the user pick a start and end time within one audio file, preview that range with looping
 * playback, set a volume, and then either send the range on to SaveActivity or return it to the
 * caller. onCreate merges any IOParameters passed as "data" into the shared parameters object, and
 * initViews fills in file info, opens the AudioPlayer and connects the time fields and seek bar.
 * The two time fields and the seek bar all write the same start and end values into parameters,
 * and each edit keeps the other bound at least minDuration away. While playing, a RepeatingHandler
 * ticker moves the seek bar position and rewinds when playback reaches the selection end. If the
 * player fails, loadMediaInfo rebuilds the duration from stored parameters or an ffmpeg probe.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.IOParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.MediaInfo;
import com.meldevex.mp3cutter.ringtonemaker.widget.MediaSeekBarView;
import com.meldevex.mp3cutter.ringtonemaker.widget.MediaTimeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActivityChecks;
import unnamed.AnalyzeCallback;
import unnamed.FileNameUtils;
import unnamed.FileUtils;
import unnamed.StringUtils;
import unnamed.TimeFormatter;
import unnamed.ToastUtils;

/**
 * filePath, minDuration, rangeText, the two time views, seekBarView, ticker and playerError are
 * inherited from ExoPlayerActivity; this class fills them in and reacts to their listeners.
 */
public class CutterAudioActivity extends ExoPlayerActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * playButton and pauseButton are toggled by stopTicker so that exactly one of them is visible
     * for the current play state.
     */
    private View playButton;
    private View pauseButton;
    /**
     * Shows extension, bitrate and file size joined by " | ", written by loadFileInfo or
     * prepareAudio.
     */
    private TextView infoText;
    private TextView volumeText;
    /**
     * Created once in setupPlayer and released in release; it stays null if initViews never ran
     * because the file was missing.
     */
    private AudioPlayer playerController;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // The percent label follows every move, but parameters changes only in
        // onStopTrackingTouch, once the finger lifts.
        volumeText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is scaled to a fraction, so progress 50 stores volume 0.5 and progress 100
        // stores 1.0.
        parameters.setVolume(seekBar.getProgress() / 100f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
        {
            // super.onCreate has already resolved filePath from "path", "output" or the intent
            // URI, so this extra can only fill a path that is still empty.
            IOParameters ioParameters = intent.getParcelableExtra("data");
            if (ioParameters != null)
            {
                filePath = TextUtils.isEmpty(filePath) ? ioParameters.getPath() : filePath;
                // When the extra is an AudioParameters it replaces parameters outright, keeping
                // its own values. Otherwise only the fields below are copied onto the existing
                // object, whose path and size stay as they are.
                parameters.setFormatName(ioParameters.getFormatName());
                if (ioParameters instanceof AudioParameters)
                    parameters = (AudioParameters) ioParameters;
                else
                {
                    parameters.setBitrate(ioParameters.getBitrate());
                    parameters.setSampleRate(ioParameters.getSampleRate());
                    parameters.setDurationMs(ioParameters.getDurationMs());
                    parameters.setStartMs(ioParameters.getStartMs());
                    parameters.setEndMs(ioParameters.getEndMs());
                    parameters.setHasAudio(ioParameters.hasAudio());
                }
            }
        }
        // Closing here means initViews never runs, so every view field and playerController stay
        // null; onPause and stopTicker check for this.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists())
            finish();
        else
            initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (playerController != null)
        {
            playerController.pause();
            // stopTicker also refreshes the play/pause buttons, and it must run after pause so the
            // play button shows again.
            stopTicker();
        }
    }

    @Override
    public void onBackPressed()
    {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * loadFileInfo writes infoText and fills parameters, so the views must be found first.
     * setupRangeViews then reads the start, end and duration that loadFileInfo stored.
     */
    protected void initViews() {
        applyTransparentStatusBar();
        setContentView(R.layout.activity_cut_audio);
        rangeText = findViewById(R.id.text_range);
        startTimeView = findViewById(R.id.text_start);
        endTimeView = findViewById(R.id.text_end);
        seekBarView = findViewById(R.id.audio_seek_bar);
        playButton = findViewById(R.id.img_play);
        pauseButton = findViewById(R.id.img_pause);
        infoText = findViewById(R.id.text_hint);
        TextView processButton = findViewById(R.id.btn_process);
        TextView titleText = findViewById(R.id.text_title);
        SeekBar volumeSeekBar = findViewById(R.id.adv_seekbar);
        volumeText = findViewById(R.id.adv_volume);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        loadFileInfo();
        // The player's onPrepared seeks to parameters.getStartMs, so the start value must already
        // be set by loadFileInfo or the intent extra.
        setupPlayer();
        // The button label depends on the flags: changeFormat shows convert, otherwise
        // singleConvert shows cut, and anything else shows OK.
        if (changeFormat)
        {
            titleText.setText(R.string.dialog_button_convert);
            processButton.setText(R.string.dialog_button_convert);
        }
        else
            processButton.setText(singleConvert ? R.string.dialog_button_cut : R.string.dialog_button_ok);
        startTimeView.setOnVideoTimeChanged(this);
        endTimeView.setOnVideoTimeChanged(this);
        seekBarView.setOnDurationListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        processButton.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        // Runs after the listeners are attached, so setting the initial values may already trigger
        // onTimeChanged and onSeekBarChanged.
        setupRangeViews();
        loadAd(R.id.parent_ad_view, adOptions, tinyAdListener);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_process:
            {
                // In single mode a save dialog picks the output name and location and then opens
                // SaveActivity. Otherwise the edited parameters go back to the caller under "data"
                // with RESULT_OK.
                if (singleConvert)
                {
                    showSaveDialog
                            (
                                    changeFormat ? R.string.dialog_button_change_format : R.string.dialog_title_audio_cutter,
                                    changeFormat ? R.string.dialog_button_convert : R.string.dialog_button_cut,
                                    FileUtils.getDirectory(getApplicationContext(), "MyMP3Cutter/audio"),
                                    changeFormat ? "Convert" : "Cut", parameters.getFormatName(),
                                    Collections.singletonList(parameters.getPath()),
                                    new EditorCallback()
                                    {
                                        @Override
                                        public void onFileChosen(File file, String fileName) {
                                            // The chosen file name is the queue id, and the file's
                                            // full path becomes the output path.
                                            parameters.setQueueId(fileName);
                                            parameters.setOutputPath(file.getPath());
                                            ArrayList<IOParameters> data = new ArrayList<>();
                                            data.add(parameters);
                                            Intent intent = new Intent(CutterAudioActivity.this, SaveActivity.class);
                                            // "from_id" carries hasInputPath, which records
                                            // whether a path was found in the launching intent.
                                            intent.putExtra("from_id", hasInputPath);
                                            intent.putParcelableArrayListExtra("data_1", data);
                                            startActivityForResult(intent, 1005);
                                        }
                                    });
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("data", parameters);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            break;
            case R.id.img_back:
                onBackPressed();
            break;
            case R.id.img_pause:
            // Both buttons run one toggle: the current play state, not the button pressed, decides
            // between pause and start.
            case R.id.img_play:
            {
                if (playerError)
                {
                    ToastUtils.show(this, R.string.toast_codec_not_supported);
                    return;
                }
                if (playerController != null)
                {
                    if (playerController.isPlaying())
                    {
                        playerController.pause();
                    }
                    else
                    {
                        // Starting at or past the selection end would stop at once, so playback
                        // backs up one second. For example, with the end at 30000 ms and the
                        // position at 30200 ms it seeks to 29000 ms.
                        if (playerController.getCurrentPosition() >= seekBarView.getDurationEndMs())
                            playerController.seekTo(seekBarView.getDurationEndMs() - 1000);
                        playerController.start();
                    }
                    // Any old ticker is dropped and the buttons are synced to the new state before
                    // a fresh ticker is made; one is made only while playing.
                    stopTicker();
                    if (playerController.isPlaying())
                    {
                        // Follows the playback position and rewinds once the end of the selection is reached
                        ticker = new RepeatingHandler();
                        ticker.setListener(new RepeatingHandler.TickListener()
                        {
                            @Override
                            public void onTick() {
                                long position = playerController.getCurrentPosition();
                                // At the selection end the position snaps back to the selection
                                // start and playback pauses, so the next play begins from the
                                // start of the range.
                                if (position >= seekBarView.getDurationEndMs())
                                {
                                    seekBarView.setPositionMs(seekBarView.getDurationStartMs());
                                    playerController.seekTo(seekBarView.getDurationStartMs());
                                    playerController.pause();
                                    stopTicker();
                                }
                                else
                                    seekBarView.setPositionMs(position);
                            }
                        });
                        ticker.start();
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void loadFileInfo() {
        // super reads the track with MediaExtractor and fills the bitrate string, for example
        // "128kbps". Any error while building the label leaves infoText unchanged.
        super.loadFileInfo();
        try
        {
            File file = new File(filePath);
            infoText.setText(FileNameUtils.getExtension(filePath, "").toUpperCase()
                    + " | " + parameters.getBitrate() + " | "
                    + StringUtils.formatFileSize(file.length())
            );
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Handles a time typed into one of the two time fields. Example with minDuration 1000 and the
     * end at 30000: setting the start to 10000 gives a 20000 ms selection, raises the end's
     * minimum to 11000 and caps the start's maximum at 29000.
     */
    @Override
    public void onTimeChanged(MediaTimeView mediaTimeView, long timeMs)
    {
        try
        {
            long selectedMs = 0;
            int id = mediaTimeView.getId();
            if (id == R.id.text_start)
            {
                selectedMs = endTimeView.getDurationMs() - timeMs;
                endTimeView.setMinDurationMs(timeMs + minDuration);
                mediaTimeView.setMaxDurationMs(endTimeView.getDurationMs() - minDuration);
                parameters.setStartMs(timeMs);
                seekBarView.setDurationStartMs(timeMs);
            }
            else if (id == R.id.text_end){
                // Mirror of the start case: the end's minimum and the start's maximum are
                // recomputed from the start field's current value.
                selectedMs = timeMs - startTimeView.getDurationMs();
                mediaTimeView.setMinDurationMs(startTimeView.getDurationMs() + minDuration);
                startTimeView.setMaxDurationMs(timeMs - minDuration);
                parameters.setEndMs(timeMs);
                seekBarView.setDurationEndMs(timeMs);
            }
            // The seek bar position and the player both jump to the edited time, and playback
            // pauses so the user hears from that point.
            seekBarView.setPositionMs(timeMs);
            rangeText.setText(TimeFormatter.formatDurationTenths(selectedMs));
            if ((playerController != null) && !playerError)
            {
                playerController.seekTo(timeMs);
                playerController.pause();
            }
            stopTicker();
        }
        catch (Throwable ignored) {}
    }

    /**
     * Handles drags on the seek bar, using the same minDuration limits as onTimeChanged so the
     * text fields match the handles.
     */
    @Override
    public void onSeekBarChanged(MediaSeekBarView mediaSeekBarView, long durationMs, int which)
    {
        try
        {
            long selectedRangeMs = 0;
            // 1: start handle moved, 3: end handle moved, 2: position moved
            if (which == 1)
            {
                selectedRangeMs = mediaSeekBarView.getDurationEndMs() - durationMs;
                endTimeView.setMinDurationMs(durationMs + minDuration);
                startTimeView.setDurationMs(durationMs);
                startTimeView.setMaxDurationMs(endTimeView.getDurationMs() - minDuration);
                // The text field is updated directly here; unlike onTimeChanged, no seek bar
                // update goes back, so the two never call each other in a loop.
                startTimeView.setText(TimeFormatter.formatDurationTenths(durationMs));
                parameters.setStartMs(durationMs);
            }
            else if (which == 3)
            {
                selectedRangeMs = durationMs - mediaSeekBarView.getDurationStartMs();
                startTimeView.setMaxDurationMs(durationMs - minDuration);
                endTimeView.setDurationMs(durationMs);
                endTimeView.setMinDurationMs(startTimeView.getDurationMs() + minDuration);
                endTimeView.setText(TimeFormatter.formatDurationTenths(durationMs));
                parameters.setEndMs(durationMs);
            }
            // A position drag (which 2) leaves selectedRangeMs at 0, so the range label is left
            // alone.
            if (selectedRangeMs > 0)
                rangeText.setText(TimeFormatter.formatDurationTenths(selectedRangeMs));
            if (!playerError)
            {
                if (playerController != null)
                    playerController.seekTo(durationMs);
                // Dragging the position seeks while playback continues; dragging either handle
                // also pauses and stops the ticker.
                if (which != 2)
                {
                    if (playerController != null)
                        playerController.pause();
                    stopTicker();
                }
            }
        }
        catch (Throwable ignored) {}
    }

    /**
     * The player and its listeners are created only once, and later calls just reopen filePath.
     * onPrepared clears playerError and seeks to the selection start.
     */
    protected void setupPlayer()
    {
        if (playerController == null)
        {
            playerController = new AudioPlayer();
            playerController.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playerError = false;
                    playerController.seekTo(parameters.getStartMs());
                }
            });
            playerController.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The flag limits recovery to the first error. It is cleared only when the
                    // player prepares again, so repeated errors do not stack dialogs or probes.
                    if (!playerError)
                    {
                        playerError = true;
                        // A file that still exists but cannot be played is probed for its duration
                        // instead, while a missing file leads to the dialog that closes the
                        // screen.
                        if (new File(filePath).exists())
                            loadMediaInfo();
                        else
                            showBrokenDialog();
                    }
                    return false;
                }
            });
            playerController.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the track ends, the player goes back to the selection start and pauses,
                    // the same rewind the ticker performs at the selection end.
                    seekBarView.setPositionMs(seekBarView.getDurationStartMs());
                    playerController.seekTo(seekBarView.getDurationStartMs());
                    playerController.pause();
                    stopTicker();
                }
            });
        }
        playerController.open(filePath, false, false);
        stopTicker();
    }

    /**
     * Called from ExoPlayerActivity.onDestroy. The player is released first, then super stops the
     * ticker.
     */
    @Override
    protected void release()
    {
        if (playerController != null)
            playerController.release();
        super.release();
    }

    @Override
    protected void stopTicker()
    {
        // super drops the ticker, and the button visibility below is then set from the real play
        // state: playing hides play and shows pause.
        super.stopTicker();
        if (playerController != null)
        {
            boolean playing = playerController.isPlaying();
            playButton.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
            pauseButton.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Pushes parameters into every range control. Both time fields are capped at the total
     * duration, and the range label shows the trimmed length.
     */
    private void setupRangeViews()
    {
        startTimeView.setMaxDurationMs(parameters.getDurationMs());
        startTimeView.setDurationMs(parameters.getStartMs());
        endTimeView.setDurationMs(parameters.getEndMs());
        endTimeView.setMaxDurationMs(parameters.getDurationMs());
        rangeText.setText(TimeFormatter.formatDurationTenths(parameters.getTrimmedDuration()));
        seekBarView.setMinDurationMs(minDuration);
        seekBarView.setTotalDurationMs(parameters.getDurationMs());
        seekBarView.setTimeMs(parameters.getStartMs(), parameters.getEndMs());
        seekBarView.setPositionMs(parameters.getStartMs());
    }

    /**
     * Fallback used after a playback error: the whole file becomes the selection, since the end is
     * set to the full duration.
     */
    private void prepareAudio(long durationMs, boolean hasAudio) {
        parameters.setPath(filePath);
        parameters.setDurationMs(durationMs);
        parameters.setEndMs(durationMs);
        parameters.setHasAudio(hasAudio);
        // The minimum range is kept only when the file is longer than it; otherwise it drops to
        // 1000 ms. With minDuration 3000 and a 2000 ms file, it becomes 1000.
        minDuration = parameters.getDurationMs() > minDuration ? minDuration : 1000L;
        setupRangeViews();
        File file = new File(filePath);
        // This label always shows 96kbps, unlike loadFileInfo, which uses the stored bitrate
        // string.
        infoText.setText(FileNameUtils.getExtension(filePath, "").toUpperCase()
                + " | " + 96 + "kbps | "
                + StringUtils.formatFileSize(file.length()));
    }

    /**
     * Uses saved parameters from the database when they have a positive duration. Otherwise it
     * runs ffmpeg with "-i" on the file and reads the media info in onFinish. If ffmpeg is
     * unsupported, executeWithInput calls onFinish at once.
     */
    private void loadMediaInfo()
    {
        IOParameters ioParameters = readParameters(filePath);
        if ((ioParameters != null) && (ioParameters.getDurationMs() > 0))
        {
            prepareAudio(ioParameters.getDurationMs(), ioParameters.hasAudio());
            showNoSoundDialog();
        }
        else
        {
            executeWithInput(filePath, new AnalyzeCallback()
            {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // The probe finishes asynchronously, so its result is dropped if the screen is
                    // already closing. Errors reading the info are ignored and leave the controls
                    // as they were.
                    if (!ActivityChecks.isFinishing(CutterAudioActivity.this))
                        try {
                            MediaInfo info = getMediaInfo();
                            prepareAudio(info.getDurationMs(), info.hasAudio());
                            showNoSoundDialog();
                        }
                        catch (Throwable ignored) {}
                }
            });
        }
    }

    /**
     * Non-cancelable dialog for a file that no longer exists; OK closes the screen. Only the
     * contact line is shown, and its clickable part opens a feedback email.
     */
    private void showBrokenDialog() {
        View customView = getLayoutInflater().inflate(R.layout.dialog_layout_broken_view, null, false);
        TextView messageView = customView.findViewById(R.id.text_message);
        TextView contactView = customView.findViewById(R.id.text_contact);
        messageView.setVisibility(View.GONE);
        String contactText = getString(R.string.dialog_message_contact_us);
        SpannableString spannableString = new SpannableString(contactText);
        // The link runs from just after the last period to the end of the text. With no period,
        // lastIndexOf gives -1, the start becomes 0, and no link is added.
        int feedbackStart = contactText.lastIndexOf(".") + 1;
        if (feedbackStart > 0)
            spannableString.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget) {
                    sendFeedbackEmail();
                }
            }, feedbackStart, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactView.setMovementMethod(LinkMovementMethod.getInstance());
        contactView.setText(spannableString);
        contactView.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this)
                .setView(customView)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Shown only when parameters says the file has no audio. "No sound" closes the screen, and
     * "has sound" keeps it open.
     */
    private void showNoSoundDialog()
    {
        if (parameters.hasAudio())
            return;
        View customView = getLayoutInflater().inflate(R.layout.dialog_layout_broken_view, null, false);
        TextView messageView = customView.findViewById(R.id.text_message);
        TextView contactView = customView.findViewById(R.id.text_contact);
        messageView.setText(R.string.dialog_message_media_no_sound);
        String contactText = getString(R.string.dialog_message_contact_us);
        SpannableString spannableString = new SpannableString(contactText);
        int feedbackStart = contactText.lastIndexOf(".") + 1;
        if (feedbackStart > 0)
            spannableString.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget) {
                    sendFeedbackEmail();
                }
            }, feedbackStart, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactView.setMovementMethod(LinkMovementMethod.getInstance());
        contactView.setText(spannableString);
        contactView.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this)
                .setView(customView)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_button_no_sound, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton(R.string.dialog_button_has_sound, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // If the duration is still unknown, the file is marked as having audio, and the
                // range controls are disabled and dimmed to a quarter of their opacity, so no
                // range can be picked.
                if (parameters.getDurationMs() <= 0)
                {
                    parameters.setPath(filePath);
                    parameters.setHasAudio(true);
                    startTimeView.setEnabled(false);
                    endTimeView.setEnabled(false);
                    seekBarView.setEnabled(false);
                    startTimeView.setAlpha(0.25f);
                    rangeText.setAlpha(0.25f);
                    endTimeView.setAlpha(0.25f);
                    seekBarView.setAlpha(0.25f);
                }
            }
        }).show();
    }
}
