/*
 * Sends a screen home: it finishes with result code 2, which each picker screen that started it
 * for result passes back up the same way.
 */
package com.android.libary.mediapicker.activity;

import android.app.Activity;

/**
 * Back to the menu: the screen closes with result code 2, and each screen of the chain that
 * started it for result passes that on (MediaPicker.handleResult) until the menu shows.
 */
public class ActivityNavigator {
    public static final int RESULT_GO_HOME = 2;

    public static void goHome(Activity activity) {
        activity.setResult(RESULT_GO_HOME);
        activity.finish();
    }
}
