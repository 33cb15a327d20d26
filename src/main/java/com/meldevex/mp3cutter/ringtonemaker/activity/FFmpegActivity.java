package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.os.Bundle;

import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.IOParameters;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

import unnamed.ActivityChecks;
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
            // On an unsupported device ffmpegHelper is kept, but ffmpegReady stays false.
            ffmpegReady = false;
        }
        // onPrepare runs off the main thread, then onPrepared on it, unless the screen is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onPrepare();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityChecks.isFinishing(FFmpegActivity.this)) {
                            onPrepared();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hook for loading data off the main thread; empty by default.
     */
    protected void onPrepare() {
    }

    /**
     * Hook that runs on the main thread after onPrepare; empty by default.
     */
    protected void onPrepared() {
    }

    @Override
    public void onFFmpegStarted() {
        ffmpegReady = true;
    }

    @Override
    public void onFFmpegFinished() {}

    @Override
    public void onFFmpegFailed() {
        ffmpegReady = false;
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

    public boolean isConverting() {
        return ffmpegHelper.isRunning();
    }

    /**
     * Empties SaveService's queues, then stops the running command.
     */
    public void cancelConversion() {
        SaveService.pendingAudio.clear();
        SaveService.pendingConcat.clear();
        ffmpegHelper.cancel();
    }

    /**
     * Stops the running command only; the listener hears whether other commands wait.
     */
    public void cancelCurrentTask(FFmpegTaskListener listener) {
        ffmpegHelper.addListener(listener);
        ffmpegHelper.cancel();
    }

    /**
     * May return null when the file has no stored entry. Callers check for that.
     */
    public IOParameters readParameters(String sourceFile) {
        return AudioDatabase.getInstance(this).findParameters(sourceFile);
    }

    public void executeWithInput(String filePath, AnalyzeCallback callback)
    {
        if (isSupported())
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
            // still gets onError followed by onFinish.
            ffmpegHelper.execute(command, callback == null ? new CommandCallback() : callback);
        }
        catch (Throwable error) {
            if (callback != null)
            {
                callback.onError(error.getMessage());
                callback.onFinish();
            }
        }
    }
}
