/*
 * Draws BAR_COUNT bars side by side inside the padding. While playing, each bar's height comes
 * from a sine of a frame counter; otherwise every bar stays at a fifth of the height. One Runnable
 * advances the counter and redraws every FRAME_MS, and it re-posts itself only while playing is
 * true. setPlaying and the attach and detach callbacks are therefore what start and stop the loop.
 */
package com.android.libary.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few bars that rise and fall while setPlaying(true); still and low otherwise.
 */
public class WaveView extends View {
    private static final int BAR_COUNT = 4;
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            if (playing) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF5722);
    }

    public void setPlaying(boolean playing) {
        // Returning on an unchanged value stops a repeated setPlaying(true) from restarting the
        // delay.
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        // Removing before posting keeps at most one tick queued, so toggling quickly never speeds
        // up the animation.
        removeCallbacks(nextFrame);
        if (playing) {
            postDelayed(nextFrame, FRAME_MS);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the queued tick on detach stops the loop while the view is off screen;
        // onAttachedToWindow posts it again if playing is still true.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            removeCallbacks(nextFrame);
            postDelayed(nextFrame, FRAME_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each bar gets an equal slot and fills 60% of it, centred by half the leftover gap. A 100
        // px wide content area gives 25 px slots and 15 px bars, with bar 1 starting at
        // paddingLeft + 30.
        float slot = width / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        // Neighbouring bars are 2.1 radians apart (3 frames times 0.7). The counter moves 0.7
        // radians per tick, so one full swing takes about 9 ticks, roughly 0.72 s.
        for (int i = 0; i < BAR_COUNT; i++) {
            // each bar swings between 20% and 100% of the height, out of phase with its neighbours
            float level = playing ? 0.6f + 0.4f * (float) Math.sin((frame + i * 3) * 0.7) : 0.2f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
    }
}
