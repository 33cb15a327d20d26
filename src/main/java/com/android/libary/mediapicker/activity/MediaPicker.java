/*
 * Collects the picker's settings in a builder, sends them as intent extras to the picker activity,
 * and carries the chosen paths back out. A picker screen ends its choice through deliver. That
 * either starts the caller's target activity for result or returns the paths as RESULT_OK. Result
 * code 2 from a later screen makes each screen go home in turn. The class also holds helpers the
 * picker screens share: the camera cache folder, matching files to the picker kind by extension,
 * placeholders and top-bar colours.
 */
package com.android.libary.mediapicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Opens the media picker. The builder's settings travel to the picker activity as intent extras;
 * the chosen paths come back as the "output" string list, either to a target activity that the
 * picker starts, or as the result of the request code.
 */
public final class MediaPicker {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    /** setMode: 0 a light top bar, 1 (default) the app's primary colour */
    public static final int MODE_LIGHT = 0;
    public static final int MODE_DARK = 1;

    public static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_TYPE = "mp_type";
    static final String EXTRA_MAX_COUNT = "mp_max_count";
    static final String EXTRA_MULTI_SELECT = "mp_multi_select";
    static final String EXTRA_OPTION_ENABLED = "mp_option_enabled";
    static final String EXTRA_OPTION_ACTIVITY = "mp_option_activity";
    static final String EXTRA_TARGET = "mp_target";

    /**
     * Request codes the picker screens use among themselves; the caller's own request code is
     * separate and is used only by start(Activity, int).
     */
    static final int REQUEST_TARGET = 7101;
    static final int REQUEST_OPTION = 7102;
    static final int REQUEST_CAMERA = 7103;
    static final int REQUEST_PERMISSION = 7104;

    private MediaPicker() {
    }

    public static class Builder {
        private final int type;
        /**
         * Defaults: one item, single choice, the option picker offered, and the library's own
         * picker and option activities.
         */
        private int maxCount = 1;
        private boolean multiSelect;
        private boolean optionEnabled = true;
        private Class<?> pickerActivity = MediaPickerActivity.class;
        private Class<?> optionActivity = OptionPickerActivity.class;

        Builder(int type) {
            this.type = type;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        /**
         * Offers the option picker (choose a file by folders) from the media picker.
         */
        public Builder setOptionEnabled(boolean optionEnabled) {
            this.optionEnabled = optionEnabled;
            return this;
        }

        public Builder setPickerActivity(Class<?> pickerActivity) {
            this.pickerActivity = pickerActivity;
            return this;
        }

        public Builder setOptionActivity(Class<?> optionActivity) {
            this.optionActivity = optionActivity;
            return this;
        }

        /**
         * The choice starts target with the paths in the "output" extra.
         */
        public void start(Activity activity, Class<?> target) {
            // Started without a result, so the caller gets nothing back; the picker itself opens
            // target when the choice is made.
            activity.startActivity(buildIntent(activity).putExtra(EXTRA_TARGET, target));
        }

        /**
         * The choice comes back to onActivityResult(requestCode, RESULT_OK) in the "output" extra.
         */
        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }

        private Intent buildIntent(Activity activity) {
            // The activity classes travel as Serializable extras and are read back with
            // getSerializableExtra.
            return new Intent(activity, pickerActivity)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_MAX_COUNT, maxCount)
                    .putExtra(EXTRA_MULTI_SELECT, multiSelect)
                    .putExtra(EXTRA_OPTION_ENABLED, optionEnabled)
                    .putExtra(EXTRA_OPTION_ACTIVITY, optionActivity);
        }
    }

    public static class AudioPickerBuilder extends Builder {
        public AudioPickerBuilder() {
            super(TYPE_AUDIO);
        }
    }

    public static class VideoPickerBuilder extends Builder {
        public VideoPickerBuilder() {
            super(TYPE_VIDEO);
        }
    }

    public static class PhotoPickerBuilder extends Builder {
        public PhotoPickerBuilder() {
            super(TYPE_PHOTO);
        }
    }

    /**
     * A screen started for result got result code 2: it goes home too.
     */
    public static void handleResult(Activity activity) {
        ActivityNavigator.goHome(activity);
    }

    public static void handleBack(Activity activity) {
        // Back leads home the same way as a result code 2.
        ActivityNavigator.goHome(activity);
    }

    /**
     * Deletes the photos taken through the picker's camera entry.
     */
    public static void clearCache(Context context) {
        deleteTree(getCameraDir(context));
    }

    static File getCameraDir(Context context) {
        // A folder under the app's private files dir; openCamera writes photos here and clearCache
        // removes it.
        return new File(context.getFilesDir(), "mp_camera");
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing folder, so the recursion stops
        // there and a missing camera folder leaves nothing to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children go first because a folder must be empty to be deleted; the boolean result of
        // delete is ignored.
        file.delete();
    }

    /**
     * Ends a choice made in a picker activity started by a builder.
     */
    static void deliver(Activity activity, ArrayList<String> paths) {
        Class<?> target = (Class<?>) activity.getIntent().getSerializableExtra(EXTRA_TARGET);
        if (target != null) {
            // Started for result with REQUEST_TARGET so that a result code 2 from target comes
            // back to the picker's onActivityResult and sends it home.
            activity.startActivityForResult(new Intent(activity, target).putStringArrayListExtra(EXTRA_OUTPUT, paths), REQUEST_TARGET);
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_OUTPUT, paths));
            activity.finish();
        }
    }

    /**
     * Whether the file's extension names a type of the picker's kind (audio, video or image).
     */
    static boolean isOfType(File file, int type) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name without a dot has no mime type and never matches. Example: "Song.MP3" gives the
        // extension "mp3", which MimeTypeMap maps to an "audio/" type, so it matches TYPE_AUDIO
        // only.
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        // Any type other than photo or video is treated as audio.
        String prefix = type == TYPE_PHOTO ? "image/" : type == TYPE_VIDEO ? "video/" : "audio/";
        return mime != null && mime.startsWith(prefix);
    }

    static int getPlaceholder(int type) {
        return type == TYPE_PHOTO ? R.drawable.mp_ic_placeholder_photo
                : type == TYPE_VIDEO ? R.drawable.mp_ic_placeholder_movie : R.drawable.mp_ic_placeholder_music;
    }

    /**
     * Colours the top bar (R.id.mp_header) of a picker screen for the mode.
     */
    static void applyMode(Activity activity, int mode) {
        ViewGroup header = activity.findViewById(R.id.mp_header);
        // Dark mode leaves the header background as the layout sets it and only turns its icons
        // and texts white.
        int foreground = mode == MODE_LIGHT ? 0xFF424242 : Color.WHITE;
        if (mode == MODE_LIGHT) {
            header.setBackgroundColor(Color.WHITE);
        }
        // Only direct children of the header are coloured; views nested deeper keep their own
        // colours.
        for (int i = 0; i < header.getChildCount(); i++) {
            View child = header.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(foreground);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(foreground);
            }
        }
    }
}
