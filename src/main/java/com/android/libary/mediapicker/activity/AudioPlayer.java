/*
 * Wraps one reusable MediaPlayer for previews and keeps its own prepared flag and state, since
 * MediaPlayer cannot be asked whether it is prepared. Call open, then wait for onPrepared. Before
 * that, start, pause and seekTo are ignored and the position getters return 0. This object is the
 * player's only listener. It updates its own state first, then forwards the prepared, completion
 * and error events to the listeners set on it.
 */
package com.android.libary.mediapicker.activity;

import android.media.MediaPlayer;

/**
 * One MediaPlayer for previews. getState(): 0 nothing opened yet or preparing, 1 playing,
 * 2 paused, stopped, completed or failed.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private boolean prepared;
    /**
     * Set on each open and read once, in onPrepared.
     */
    private boolean autoStart;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    /**
     * Prepares the file in the background; autoStart plays it once prepared. A file that cannot be
     * opened is reported to the error listener.
     */
    public void open(String path, boolean looping, boolean autoStart) {
        // The player and its three listeners are created once; later opens reset it so a new data
        // source can be set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        state = STATE_IDLE;
        this.autoStart = autoStart;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A path that setDataSource rejects goes through the same error path as a failed
            // asynchronous prepare, so listeners see one kind of failure.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Plays, or resumes after pause; does nothing before the file is prepared.
     */
    public void start() {
        if (prepared) {
            mediaPlayer.start();
            state = STATE_PLAYING;
        }
    }

    public void pause() {
        if (prepared && state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    /**
     * Stops and drops the file; the next open prepares again.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        // Stopped counts as paused for getState; prepared is false, so start does nothing until a
        // new open prepares again.
        state = STATE_PAUSED;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        state = STATE_IDLE;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            // The long position is cast to int, since MediaPlayer takes milliseconds as an int.
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Prepared but not started reads as paused; autoStart then moves it to playing before the
        // outer listener runs, so that listener already sees the final state.
        state = STATE_PAUSED;
        if (autoStart) {
            start();
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = STATE_PAUSED;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        state = STATE_PAUSED;
        // Returns false when no listener is set or the listener does not handle the error.
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }
}
