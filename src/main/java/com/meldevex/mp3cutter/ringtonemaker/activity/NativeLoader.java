/*
 * Loads the "ffmpeg-checker" native library the first time the class is used and exposes its
 * context-taking native setup entry point.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Context;

public class NativeLoader {
    static {
        System.loadLibrary("ffmpeg-checker");
    }

    public static native void native_setup(Context context);
}
