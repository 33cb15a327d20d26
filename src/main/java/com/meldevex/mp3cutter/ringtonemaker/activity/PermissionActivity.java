/*
 * Gates an action behind storage read and write permission. A subclass calls startAction(). If
 * both permissions are already held, onPermissionGranted() runs at once and by default calls
 * onStartAction(). Otherwise a non-cancelable dialog either asks the system again or sends the
 * user to the app's settings page. The system's answer comes back through
 * onRequestPermissionsResult(), which reaches the same onPermissionGranted() path only when
 * verifyPermissions() accepts the result. Subclasses override onStartAction() and may override
 * getPermissions() or getMessageResId() to change what is asked and what the dialog says.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.R;

import unnamed.ActivityChecks;
import unnamed.PermissionUtils;

public class PermissionActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeLoader.native_setup(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive while the activity is finishing are dropped, so the granted hook
        // never runs on a closing screen.
        if (!ActivityChecks.isFinishing(this)) {
            if ((requestCode == 6003) ||
                    (requestCode == 6004)) {
                // A denial falls through with no feedback; the dialog only appears again on the
                // next startAction() call.
                if (PermissionUtils.verifyPermissions(this, permissions, grantResults)) {
                    onPermissionGranted();
                }
            }
        }
    }

    /**
     * The check in requestStoragePermission(), the dialog's state and the system request all use
     * this array, so an override changes all three together.
     */
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    protected void requestStoragePermission() {
        if (PermissionUtils.hasPermissions(this, getPermissions())) {
            onPermissionGranted();
        } else {
            showPermissionDialog();
        }
    }

    protected void showPermissionDialog() {
        // When true, the dialog shows "Allow" and asks the system again; when false, it shows
        // the hint and OK opens the app settings.
        final boolean canRequest = PermissionUtils.canRequestPermissions(this, getPermissions());
        // Inflated with a null parent because the AlertDialog gets the view through setView() and
        // provides its own container.
        final View contentView = getLayoutInflater()
                .inflate(R.layout.dialog_layout_permission_view, null, false);
        final TextView titleView = contentView.findViewById(R.id.text_title);
        final View hintView = contentView.findViewById(R.id.text_hint);
        final View closeView = contentView.findViewById(R.id.img_close);
        final TextView okButton = contentView.findViewById(R.id.btn_ok);
        titleView.setText(getMessageResId());
        hintView.setVisibility(canRequest ? View.GONE : View.VISIBLE);
        okButton.setText(canRequest
                ? R.string.dialog_button_allow : R.string.mp_dialog_button_settings);

        // Not cancelable, so back or an outside tap cannot dismiss it; only the close icon and the
        // OK button, which share one listener, can.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .setCancelable(false)
                .create();
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first for both views; after that the close icon does nothing more, so
                // the pending action is not started.
                dialog.dismiss();
                int id = v.getId();
                if (id == R.id.btn_ok) {
                    if (canRequest) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(PermissionActivity.this,
                                    getPermissions(), 6003);
                        }
                    } else {
                        try {
                            // Opens this app's page in system settings; if that fails, the error
                            // is swallowed and the dialog is already gone.
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName())
                            );
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Throwable e) {
                            // ignored
                        }
                    }
                }
            }
        };
        closeView.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * Hook for subclasses; by default it goes on with the action that startAction() asked for.
     */
    protected void onPermissionGranted() {
        onStartAction();
    }

    /**
     * Runs onStartAction() once the storage permission is granted.
     */
    protected void startAction() {
        requestStoragePermission();
    }

    protected void onStartAction() {
    }

    protected int getMessageResId() {
        return R.string.dialog_message_grant_permission;
    }
}
