package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.os.Bundle;

import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.IOParameters;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

import unnamed.AnalyzeCallback;
import unnamed.ApiUrls;
import unnamed.AudioDatabase;
import unnamed.CommandBuilder;
import unnamed.CommandCallback;
import unnamed.FFmpegExecutor;
import unnamed.FFmpegListener;
import unnamed.FFmpegTaskListener;

/**
 * Base for screens that run FFmpeg. It starts loading the binary on create and holds the
 * `parameters` that subclasses edit.
 */
public class FFmpegActivity extends PermissionActivity implements FFmpegListener
{
    /**
     * Subclasses may replace this instance with one received in the intent.
     */
    AudioParameters parameters = new AudioParameters();
    private FFmpegExecutor ffmpegHelper;
    private boolean ffmpegReady;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            String[] downloadUrls = {ApiUrls.buildDownloadUrl()};
            ffmpegHelper = FFmpegExecutor.getInstance(this);
            ffmpegHelper.load(downloadUrls, this);
        }
        catch (FFmpegNotSupportedException e) {
            // On an unsupported device ffmpegHelper stays null, so methods that use it would fail.
            ffmpegReady = false;
        }
    }

    @Override
    public void onFFmpegStarted() {
        ffmpegReady = false;
    }

    @Override
    public void onFFmpegFinished() {}

    @Override
    public void onFFmpegFailed() {
        ffmpegReady = true;
    }

    public boolean isRunning() {
        return ffmpegHelper.isRunning();
    }

    public void addListener(FFmpegTaskListener listener) {
        ffmpegHelper.addListener(listener);
    }

    public boolean isSupported() {
        return ffmpegHelper.isSupported();
    }

    /**
     * May return null when the file has no stored entry. Callers check for that.
     */
    public IOParameters readParameters(String sourceFile) {
        return AudioDatabase.getInstance(this).findParameters(sourceFile);
    }

    public void executeWithInput(String filePath, AnalyzeCallback callback)
    {
        if (!isSupported())
        {
            CommandBuilder builder = new CommandBuilder();
            builder.add("-i").add(filePath);
            executeCommand(builder.build(), callback);
        }
        else if (callback != null)
            callback.onFinish();
    }

    private void executeCommand(String[] command, CommandCallback callback)
    {
        try
        {
            // A null callback is swapped for an empty one. If execute throws, a given callback
            // still gets onFailure followed by onFinish.
            ffmpegHelper.execute(command, callback == null ? new CommandCallback() : callback);
        }
        catch (Throwable error) {
            if (callback != null)
            {
                callback.onFailure(error.getMessage());
                callback.onFinish();
            }
        }
    }
}
