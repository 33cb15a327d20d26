/*
 * Base of both picker screens. Subclasses call onCreate with their layout, which runs the window
 * and mode hooks, builds the view, colours the top bar and reads the picker kind. Each subclass
 * then calls requestStorage last. Its onStorageGranted starts loading either at once or from the
 * permission result. Result code 2 from any screen started for result is passed on by going home
 * too.
 */
package com.android.libary.mediapicker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.android.appsupport.internal.ads.activity.AdActivity;

import unnamed.ImageOptions;

/**
 * What the media picker and the option picker share: the window and mode hooks, the picker kind
 * from the builder's extras, the storage permission, and going home when a later screen does.
 */
abstract class PickerActivity extends AdActivity {
    private int mode = MediaPicker.MODE_DARK;
    /**
     * The picker kind from the builder's extras; audio when the extra is missing.
     */
    int type;

    /**
     * Builds the screen with layoutId, styled by the hooks; loading waits for onStorageGranted().
     */
    void onCreate(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        setupWindowFlags();
        // setupMode must run before applyMode below, and applyMode must run after setContentView,
        // because it looks up the top bar in the layout.
        setupMode();
        setContentView(layoutId);
        MediaPicker.applyMode(this, mode);
        type = getIntent().getIntExtra(MediaPicker.EXTRA_TYPE, MediaPicker.TYPE_AUDIO);
    }

    /**
     * Hook to set the mode (setMode) before the screen is built.
     */
    protected void setupMode() {
    }

    /**
     * MediaPicker.MODE_LIGHT or MODE_DARK (the default): the colours of the top bar.
     */
    protected void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Hook to style the window, called first in onCreate.
     */
    protected void setupWindowFlags() {
    }

    ImageOptions buildImageOptions() {
        // The same drawable is shown while loading, on failure and for a missing model.
        int placeholder = MediaPicker.getPlaceholder(type);
        return new ImageOptions().placeholder(placeholder).error(placeholder)
                .fallback(placeholder).centerCrop().dontAnimate();
    }

    /**
     * Loads at once when storage can be read, else after the user grants it; a refusal leaves.
     */
    void requestStorage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onStorageGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MediaPicker.REQUEST_PERMISSION);
        }
    }

    abstract void onStorageGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MediaPicker.REQUEST_PERMISSION) {
            // An empty result, as when the request is interrupted, counts as a refusal and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStorageGranted();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ActivityNavigator.RESULT_GO_HOME) {
            // This screen goes home too, so the chain unwinds one screen at a time.
            MediaPicker.handleResult(this);
        }
    }
}
