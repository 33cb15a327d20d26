/*
 * Starts loading an FFmpeg executor as soon as the splash activity is created, and records through
 * the FFmpegListener callbacks whether it became usable. loadFfmpeg passes one download URL to
 * FFmpegExecutor.load with this activity as listener; onFFmpegStarted sets ffmpegSupported, while
 * onFFmpegFailed or an FFmpegNotSupportedException clears it. isFfmpegLoaded instead asks the
 * executor itself, and runCommand uses that check before running an input-only FFmpeg command on a
 * file.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.os.Bundle;

import com.android.appsupport.internal.ads.activity.SplashAdActivity;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

import unnamed.AnalyzeCallback;
import unnamed.ApiUrls;
import unnamed.CommandBuilder;
import unnamed.CommandCallback;
import unnamed.FFmpegExecutor;
import unnamed.FFmpegListener;

public class SplashFFmpegActivity extends SplashAdActivity implements FFmpegListener {

    private FFmpegExecutor ffmpeg;
    /**
     * Stays false until onFFmpegStarted; onFFmpegFinished leaves it unchanged.
     */
    private boolean ffmpegSupported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFfmpeg();
    }

    protected void loadFfmpeg() {
        try {
            final String[] urls = {ApiUrls.buildDownloadUrl()};
            this.ffmpeg = FFmpegExecutor.getInstance(this);
            this.ffmpeg.load(urls, this);
        } catch (FFmpegNotSupportedException e) {
            ffmpegSupported = false;
        }
    }

    @Override
    public void onFFmpegStarted() {
        ffmpegSupported = true;
    }

    @Override
    public void onFFmpegFinished() {
        // do nothing
    }

    @Override
    public void onFFmpegFailed() {
        ffmpegSupported = false;
    }

    protected boolean isFfmpegSupported() {
        return ffmpegSupported;
    }

    protected boolean isFfmpegLoaded() {
        return ffmpeg.isSupported();
    }

    /**
     * Builds the argument array {"-i", path}; since execute takes a CommandCallback,
     * AnalyzeCallback is a kind of CommandCallback.
     */
    public void runCommand(String path, AnalyzeCallback callback) {
        if (isFfmpegLoaded()) {
            final CommandBuilder builder = new CommandBuilder();
            builder.add("-i").add(path);
            execute(builder.build(), callback);
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * A null callback is replaced with a plain CommandCallback, so the executor always gets a
     * listener. If execute throws, the caller's callback gets onError and then onFinish.
     */
    private void execute(String[] commands, CommandCallback callback) {
        try {
            this.ffmpeg.execute(commands, callback == null ? new CommandCallback() : callback);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e.getMessage());
                callback.onFinish();
            }
        }
    }

}
