/*
 * Shows a time and lets it be edited in a dialog. The text always shows the formatted durationMs,
 * since setDurationMs sets both together. A confirmed edit is parsed, clamped between the minimum
 * and the maximum, stored through setDurationMs and only then passed to the listener; a direct
 * setDurationMs call is not clamped and fires no callback.
 */
package com.meldevex.mp3cutter.ringtonemaker.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.R;

import unnamed.DisplayUtils;
import unnamed.TimeFormatter;

/**
 * A time shown as mm:ss.t. A tap opens a dialog where it is typed in the same form; the value is
 * kept between the min and max and the listener hears it.
 */
public class MediaTimeView extends TextView implements View.OnClickListener {
    private long durationMs;
    private long minDurationMs;
    /**
     * Long.MAX_VALUE leaves typed times without an upper bound until setMaxDurationMs is called.
     */
    private long maxDurationMs = Long.MAX_VALUE;
    private OnVideoTimeChangedListener listener;

    public MediaTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TimeFormatter.formatDurationTenths(0));
        setOnClickListener(this);
    }

    public void setOnVideoTimeChanged(OnVideoTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setMinDurationMs(long minDurationMs) {
        this.minDurationMs = minDurationMs;
    }

    public void setMaxDurationMs(long maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        setText(TimeFormatter.formatDurationTenths(durationMs));
    }

    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public void onClick(View v) {
        final EditText editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setHint(R.string.text_time_hint);
        // The dialog starts from the current text, selected in full, so typing replaces it.
        editText.setText(getText());
        editText.setSelectAllOnFocus(true);
        FrameLayout container = new FrameLayout(getContext());
        // 20 dp converted to pixels; the top gets half of it and the bottom none.
        int padding = DisplayUtils.dpToPx(getContext(), 20);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText);
        new AlertDialog.Builder(getContext())
                .setView(container)
                .setNegativeButton(R.string.mp_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long timeMs = parseTime(editText.getText().toString());
                        // Text that does not read as a time leaves the value as it was.
                        if (timeMs >= 0) {
                            // With min 0 and max 30000, a typed 45000 becomes 30000.
                            timeMs = Math.max(minDurationMs, Math.min(maxDurationMs, timeMs));
                            setDurationMs(timeMs);
                            if (listener != null) {
                                listener.onTimeChanged(MediaTimeView.this, timeMs);
                            }
                        }
                    }
                }).show();
    }

    /**
     * Reads "ss.t", "mm:ss.t" or "hh:mm:ss.t" into milliseconds, e.g. "01:02.5" gives 62500; -1
     * when the text is not a time.
     */
    static long parseTime(String text) {
        // "1:02:03.4" splits into three parts that the loop below reads as hours, minutes and
        // seconds.
        String[] parts = text.trim().split(":");
        // Four or more parts are not a time.
        if (parts.length > 3) {
            return -1;
        }
        try {
            // Only the last part may carry a fraction, rounded to the nearest ms. Empty text
            // leaves one empty part, which fails to parse and gives -1. A negative number parses,
            // and the caller then treats the negative result as not a time.
            long timeMs = Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
            long unitMs = 60000;
            // The unit starts at a minute and grows by 60 for each part further left; for
            // "1:02:03.4" that is 3400 + 2 × 60000 + 1 × 3600000 = 3723400.
            for (int i = parts.length - 2; i >= 0; i--, unitMs *= 60) {
                // Minutes and hours must be whole numbers, so "1.5:00" gives -1.
                timeMs += Long.parseLong(parts[i].trim()) * unitMs;
            }
            return timeMs;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public interface OnVideoTimeChangedListener {
        void onTimeChanged(MediaTimeView mediaTimeView, long timeMs);
    }
}
