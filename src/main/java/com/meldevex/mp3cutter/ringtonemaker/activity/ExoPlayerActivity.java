/*
 * Base screen for audio editing that finds the input file, reads its track metadata into the
 * shared parameters, and owns the playback ticker. onCreate takes the path from the "path" extra,
 * the first "output" entry, the intent data URI or a shared stream, and hasInputPath records
 * whether any source gave one. loadFileInfo uses MediaExtractor to fill duration, codec, bitrate,
 * sample rate and channels. onPause and onDestroy stop the ticker through stopTicker and release,
 * which subclasses extend. The listener callbacks do nothing here, so subclasses override only
 * what they need.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.ActivityNavigator;
import com.android.libary.mediapicker.activity.MediaPicker;
import com.meldevex.mp3cutter.ringtonemaker.widget.MediaSeekBarView;
import com.meldevex.mp3cutter.ringtonemaker.widget.MediaTimeView;

import java.io.File;
import java.util.ArrayList;

import unnamed.CodecNames;
import unnamed.FileNameUtils;
import unnamed.TrackFormats;
import unnamed.UriPathResolver;

public class ExoPlayerActivity extends FFmpegActivity implements MediaSeekBarView.OnDurationListener, MediaTimeView.OnVideoTimeChangedListener
{
    /**
     * Smallest allowed gap between start and end, in milliseconds; subclasses use it as the bound
     * between the two time fields.
     */
    long minDuration = 1000L;
    TextView rangeText;
    String filePath = "";
    boolean changeFormat;
    boolean singleConvert;
    /**
     * Set at the end of loadInputPath and passed on by subclasses as "from_id".
     */
    boolean hasInputPath;
    /**
     * Non-null only while playback is being tracked; stopTicker stops it and sets it back to null.
     */
    RepeatingHandler ticker;
    MediaSeekBarView seekBarView;
    MediaTimeView endTimeView;
    MediaTimeView startTimeView;
    /**
     * Set by a subclass's player when playback fails, and checked before seeking or starting.
     */
    boolean playerError;

    @Override
    public void onSeekBarTouched(MediaSeekBarView mediaSeekBarView, long durationMs, int which) {}

    @Override
    public void onRangeChanged(long startMs, long endMs, long totalMs, int which) {}

    @Override
    public void onSeekBarChanged(MediaSeekBarView mediaSeekBarView, long durationMs, int which) {}

    @Override
    public void onTimeChanged(MediaTimeView mediaTimeView, long timeMs) {}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
        {
            // Without extras the screen defaults to single-file mode and no format change.
            singleConvert = intent.getBooleanExtra("single_convert", true);
            changeFormat = intent.getBooleanExtra("change_format", false);
            filePath = intent.getStringExtra("path");
            if (TextUtils.isEmpty(filePath))
            {
                ArrayList<String> files = intent.getStringArrayListExtra("output");
                // When "path" is empty, the first entry of the "output" list is used, or null if
                // the list is missing or empty.
                filePath = files != null && !files.isEmpty() ? files.get(0) : null;
            }
            // A data URI that resolves overwrites any path from the extras; the shared stream is
            // tried only if the path is still empty.
            loadInputPath(intent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopTicker();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_GO_HOME is passed on to MediaPicker, whatever the request code.
        if (resultCode == ActivityNavigator.RESULT_GO_HOME)
            MediaPicker.handleResult(this);
    }

    /**
     * Does nothing unless the file exists. Any exception is swallowed, so parameters may be left
     * partly filled, and the extractor is always released.
     */
    protected void loadFileInfo()
    {
        MediaExtractor extractor = null;
        try
        {
            String extension = FileNameUtils.getExtension(filePath);
            File file = new File(filePath);
            if (file.exists())
            {
                parameters.setPath(filePath);
                parameters.setExtension(extension);
                parameters.setSize(file.length());
                parameters.setName(file.getName());
                parameters.setFormatName(extension);
                extractor = new MediaExtractor();
                extractor.setDataSource(filePath);
                MediaFormat format = TrackFormats.selectTrackFormat(extractor);
                if (format != null)
                {
                    String codec = format.containsKey(MediaFormat.KEY_MIME)
                            ? format.getString(MediaFormat.KEY_MIME) : null;
                    long duration = format.containsKey(MediaFormat.KEY_DURATION)
                            ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                    // KEY_BIT_RATE is in bits per second, so 128000 becomes 128 kbps; the defaults
                    // are 96 kbps, 44100 Hz and 2 channels.
                    int bitrate = format.containsKey(MediaFormat.KEY_BIT_RATE)
                            ? format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000 : 96;
                    int sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                            ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                    int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                            ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
                    parameters.setHasAudio(true);
                    parameters.setAac(TrackFormats.isAac(format));
                    // KEY_DURATION is in microseconds, so 185000000 becomes 185000 ms; a missing
                    // key gives 0.
                    parameters.setDurationMs(duration / 1000);
                    parameters.setEncoder(parameters.isAac() ? "aac" : "mp3");
                    // Only single mode resets the end to the full duration and fills the display
                    // strings. Otherwise the caller's start, end and strings are kept.
                    if (singleConvert)
                    {
                        // The extension and short codec name are combined for display, for example
                        // "mp3 (name)".
                        String shortName = CodecNames.getCodec(codec);
                        parameters.setEndMs(parameters.getDurationMs());
                        parameters.setChannels(channels);
                        parameters.setBitrate(bitrate + "kbps");
                        parameters.setSampleRate(sampleRate + "Hz");
                        parameters.setFormatInfo(extension + " (" + shortName + ")");
                    }
                }
            }
        }
        catch (Throwable ignored) {}
        finally
        {
            try
            {
                if (extractor != null)
                    extractor.release();
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The base version only stops the ticker; subclasses also release their player first.
     */
    protected void release()
    {
        stopTicker();
    }

    protected void stopTicker()
    {
        try
        {
            // The ticker is cleared so that later calls, and the null check before starting a new
            // ticker, see that none is running.
            if (ticker != null)
            {
                ticker.stop();
                ticker = null;
            }
        } catch (Throwable ignored) {}
    }

    private void loadInputPath(Intent intent)
    {
        try
        {
            Uri data = intent.getData();
            if (data != null)
                filePath = UriPathResolver.getPath(this, data);
            if (TextUtils.isEmpty(filePath))
            {
                String action = intent.getAction();
                if ((action != null) && Intent.ACTION_SEND.equals(action))
                {
                    Bundle extras = intent.getExtras();
                    if ((extras != null) && extras.containsKey(Intent.EXTRA_STREAM))
                        filePath = UriPathResolver.getPath(this, (Uri) extras.get(Intent.EXTRA_STREAM));
                }
            }
        }
        catch (Throwable ignored) {}
        // Set after every source has been tried, including "path" and "output", so it is true
        // whenever any of them gave a path.
        hasInputPath = !TextUtils.isEmpty(filePath);
    }
}
