/*
 * Keeps a count that refresh raises by one and reset sets back to zero.
 */
package com.android.libary.mediapicker.activity;

/**
 * Counts the selection redraws of a picker list since its last reset.
 */
public class PickerState {
    private int refreshCount;

    public void refresh() {
        refreshCount++;
    }

    public void reset() {
        refreshCount = 0;
    }
}
