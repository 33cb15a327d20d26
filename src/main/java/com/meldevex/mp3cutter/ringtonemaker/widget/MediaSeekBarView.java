/*
 * Keeps every time in milliseconds and maps it linearly onto the padded width, inset by the handle
 * radius at both ends so the circles drawn at the extremes stay inside the view. A touch chooses
 * its target once on the down event; every move after that goes through the clamping setter for
 * that target, and the listener then hears the new value and the range. setTotalDurationMs must
 * come before setTimeMs or setPositionMs, because those clamp against the total in force at the
 * moment they run.
 */
package com.meldevex.mp3cutter.ringtonemaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldevex.mp3cutter.ringtonemaker.R;

/**
 * The cutter's range bar: a track over the whole duration, the selected range between a start and
 * an end handle, and a position marker. Dragging reports which = 1 (start), 2 (position) or
 * 3 (end); start + minimum stays at or below end, both within 0..total.
 */
public class MediaSeekBarView extends View {
    private long totalMs;
    /**
     * Smallest gap kept between start and end while dragging; setTimeMs does not apply it.
     */
    private long minMs;
    private long startMs;
    private long endMs;
    private long positionMs;
    /**
     * What the current touch moves: 0 nothing, 1 start, 2 position, 3 end.
     */
    private int which;
    private OnDurationListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int accentColor;
    private final float handleRadius;
    /**
     * Reach around a handle center, in pixels, within which a touch grabs that handle.
     */
    private final float touchSlop;

    public MediaSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // With density 2 the radius is 20 px and the reach 48 px.
        handleRadius = 10 * density;
        touchSlop = 24 * density;
        accentColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void setOnDurationListener(OnDurationListener listener) {
        this.listener = listener;
    }

    public void setTotalDurationMs(long totalMs) {
        this.totalMs = Math.max(0, totalMs);
        invalidate();
    }

    public void setMinDurationMs(long minMs) {
        this.minMs = minMs;
    }

    public void setTimeMs(long startMs, long endMs) {
        // Start is clamped into 0..total first, and end is then kept between the new start and
        // total; with total 10000, setTimeMs(12000, 5000) gives start 10000 and end 10000.
        this.startMs = Math.max(0, Math.min(startMs, totalMs));
        this.endMs = Math.min(totalMs, Math.max(endMs, this.startMs));
        invalidate();
    }

    public void setDurationStartMs(long ms) {
        // Keeps at least minMs before end; with end 5000 and min 1000, asking for 4500 gives 4000,
        // and a result below 0 becomes 0.
        startMs = Math.max(0, Math.min(ms, endMs - minMs));
        invalidate();
    }

    public void setDurationEndMs(long ms) {
        // With start 2000 and min 1000, asking for 2500 gives 3000; total caps the result last.
        endMs = Math.min(totalMs, Math.max(ms, startMs + minMs));
        invalidate();
    }

    public long getDurationStartMs() {
        return startMs;
    }

    public long getDurationEndMs() {
        return endMs;
    }

    public void setPositionMs(long ms) {
        positionMs = Math.max(0, Math.min(ms, totalMs));
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + handleRadius;
    }

    private float trackWidth() {
        // At least 1 px, so the division in toMs stays finite before layout when the width is
        // still 0.
        return Math.max(1f, getWidth() - getPaddingRight() - handleRadius - left());
    }

    private float toX(long ms) {
        // With no padding, radius 20 and width 440 the track is 400 px wide, so 2500 of 10000 ms
        // maps to x = 20 + 100 = 120.
        return totalMs > 0 ? left() + trackWidth() * ms / totalMs : left();
    }

    private long toMs(float x) {
        // The inverse of toX with no clamping; a touch left of the track gives a negative time,
        // which the setters then clamp.
        return Math.round((x - left()) / trackWidth() * totalMs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2;
        float startX = toX(startMs);
        float endX = toX(endMs);

        // Selected band, the track across it, then the handles and the marker on top.
        paint.setColor(accentColor);
        // setColor replaces the whole color including alpha, so the faded alpha is set after it
        // and affects only the band.
        paint.setAlpha(0x40);
        canvas.drawRect(startX, top, endX, bottom, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left(), centerY - handleRadius / 4, left() + trackWidth(), centerY + handleRadius / 4, paint);
        paint.setColor(accentColor);
        canvas.drawRect(startX, centerY - handleRadius / 4, endX, centerY + handleRadius / 4, paint);

        // Stroke width applies to the lines; the circles use the paint's fill style and are drawn
        // solid.
        paint.setStrokeWidth(handleRadius / 4);
        for (float x : new float[]{startX, endX}) {
            canvas.drawLine(x, top, x, bottom, paint);
            canvas.drawCircle(x, centerY, handleRadius, paint);
        }

        float positionX = toX(positionMs);
        // Drawn last, so the marker sits on top of the band and the handles.
        paint.setColor(Color.RED);
        canvas.drawLine(positionX, top, positionX, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || totalMs <= 0) {
            // Returning false on the down event means no further events of that gesture reach this
            // view.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                which = pickTarget(x);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a drag that starts here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    // Reports the target's value as it was before any movement of this touch.
                    listener.onSeekBarTouched(this, valueOf(which), which);
                }
                // A touch away from the handles puts the marker there at once.
                if (which == 2) {
                    moveTo(x);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so no target is held between touches; moveTo does nothing while which is
                // 0.
                which = 0;
                break;
        }
        // Every event of an accepted gesture is consumed.
        return true;
    }

    /**
     * The nearer handle when one is within reach, otherwise the position marker.
     */
    private int pickTarget(float x) {
        float startDistance = Math.abs(x - toX(startMs));
        float endDistance = Math.abs(x - toX(endMs));
        if (Math.min(startDistance, endDistance) > touchSlop) {
            return 2;
        }
        // The distances are equal when the two handles overlap; a touch on or left of them picks
        // start and a touch right of them picks end, so the handles can be pulled apart either
        // way.
        if (startDistance == endDistance) {
            return x <= toX(startMs) ? 1 : 3;
        }
        return startDistance < endDistance ? 1 : 3;
    }

    private void moveTo(float x) {
        long ms = toMs(x);
        // Captured before the setter, so a move the clamp cancels out fires no callbacks.
        long old = valueOf(which);
        if (which == 1) {
            setDurationStartMs(ms);
        } else if (which == 3) {
            setDurationEndMs(ms);
        } else if (which == 2) {
            setPositionMs(ms);
        }
        long value = valueOf(which);
        if (which == 0 || value == old) {
            return;
        }
        // The marker follows a moved handle, as it does when a time is typed in.
        positionMs = value;
        if (listener != null) {
            listener.onSeekBarChanged(this, value, which);
            // onSeekBarChanged always comes before onRangeChanged, and both fire only when the
            // value changed.
            listener.onRangeChanged(startMs, endMs, totalMs, which);
        }
    }

    private long valueOf(int target) {
        // Any target other than 1 or 3, including 0, reads as the position.
        return target == 1 ? startMs : target == 3 ? endMs : positionMs;
    }

    public interface OnDurationListener {
        void onSeekBarTouched(MediaSeekBarView mediaSeekBarView, long durationMs, int which);

        void onRangeChanged(long startMs, long endMs, long totalMs, int which);

        void onSeekBarChanged(MediaSeekBarView mediaSeekBarView, long durationMs, int which);
    }
}
