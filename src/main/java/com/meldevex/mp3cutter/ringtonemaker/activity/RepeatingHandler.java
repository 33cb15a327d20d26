/*
 * Drives a repeating tick on a Handler: start runs the first tick at once, each tick re-queues a
 * what-0 message 100 ms ahead before calling the listener, and stop clears the flag and any queued
 * tick.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.os.Handler;
import android.os.Message;

class RepeatingHandler extends Handler {

    private TickListener listener;

    private boolean running = false;

    public void start() {
        running = true;
        handleMessage(new Message());
    }

    void stop() {
        running = false;
        removeMessages(0);
    }

    void setListener(TickListener listener) {
        this.listener = listener;
    }

    // While running, re-posts itself every 100 ms and notifies the listener on each tick.
    @Override
    public void handleMessage(Message msg) {
        try {
            // Dropping any queued what-0 message first keeps one pending tick, so calling start
            // while already running does not double the rate.
            removeMessages(0);
            if (running) {
                sendMessageDelayed(obtainMessage(0), 100);
                listener.onTick();
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public interface TickListener {

        void onTick();

    }

}
