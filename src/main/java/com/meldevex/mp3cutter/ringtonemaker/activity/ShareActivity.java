/*
 * Applies one finished audio file, held in audioFile, as the device's default ringtone, alarm or
 * notification sound or as one contact's ringtone, or shares it to other apps. Setting a default
 * replaces the file's MediaStore row through insertAudioFile and carries over the row's flags for
 * any default that already played it. It then re-points those defaults to the new row and sets the
 * chosen type, after which a dialog offers to put the previous default back. The contact path
 * first checks both contact permissions, showing a custom permission dialog when they are missing,
 * then opens ContactActivity as a picker whose reply arrives in onActivityResult under request
 * code 2009.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdListener;
import com.meldevex.mp3cutter.ringtonemaker.R;

import java.io.File;

import unnamed.MediaScanner;
import unnamed.PermissionUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ContactRingtone;

public class ShareActivity extends FFmpegActivity implements View.OnClickListener {
    /**
     * The file every action works on, read at tap time; when it is null or no longer exists,
     * setAsRingtone does nothing, and the contact path ends in the error toast.
     */
    File audioFile;

    /**
     * Reveals the share panel and routes the five action buttons to this activity's onClick.
     */
    protected void initViews() {
        findViewById(R.id.share_view).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_set_ringtone).setOnClickListener(this);
        findViewById(R.id.btn_set_alarm).setOnClickListener(this);
        findViewById(R.id.btn_set_notification).setOnClickListener(this);
        findViewById(R.id.btn_set_contact).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three default-sound buttons share setAsRingtone, which uses the button id to pick
        // the type. The contact button needs every permission from getPermissions before the
        // picker is opened with the "picker" flag; code 2009 ties its reply to onActivityResult.
        switch (v.getId()) {
            case R.id.btn_set_ringtone:
                setAsRingtone(R.id.btn_set_ringtone);
                break;
            case R.id.btn_set_alarm:
                setAsRingtone(R.id.btn_set_alarm);
                break;
            case R.id.btn_set_notification:
                setAsRingtone(R.id.btn_set_notification);
                break;
            case R.id.btn_set_contact:
                if (PermissionUtils.hasPermissions(this, getPermissions()))
                    startActivityForResult(new Intent(this, ContactActivity.class).putExtra("picker", true), 2009);
                else
                    showPermissionDialog();
                break;
            case R.id.btn_more:
                shareAudio();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or a null intent are ignored, and 2009 is the only request code acted
        // on here.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 2009:
                    try {
                        // The picker reply carries the contact's id and name under "_id" and
                        // "_name"; if either is empty nothing changes and no toast appears.
                        String contactId = data.getStringExtra("_id");
                        String contactName = data.getStringExtra("_name");
                        if (!StringUtils.isEmpty(contactId) && !StringUtils.isEmpty(contactName)) {
                            // An existing MediaStore row for the file's absolute path is reused;
                            // only when none is found is a row inserted, so the contact always
                            // gets an id that refers to this file.
                            String ringtoneId = ContactRingtone.getAudioIdByPath(getContentResolver(), audioFile.getAbsolutePath());
                            if (StringUtils.isEmpty(ringtoneId)) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, getTrackTitle(audioFile.getName()));
                                values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name));
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                                Uri mediaUri = insertAudioFile(audioFile.getAbsolutePath(), values);

                                // The new row id is the last path segment of the returned URI,
                                // e.g. ".../audio/media/42" gives "42". If insert returns null,
                                // this line throws and the surrounding catch shows an error toast.
                                String mediaId = mediaUri.toString();
                                if (!StringUtils.isEmpty(mediaId)) {
                                    int lastSlash = mediaId.lastIndexOf("/");
                                    // Requiring lastSlash > 0 means a URI string without a usable
                                    // slash leaves ringtoneId empty, and the contact is then left
                                    // unchanged.
                                    if (lastSlash > 0)
                                        ringtoneId = mediaId.substring(lastSlash + 1);
                                }
                            }

                            if (!StringUtils.isEmpty(ringtoneId)) {
                                boolean result = ContactRingtone.setRingtone(getContentResolver(), contactId, ringtoneId, audioFile.getAbsolutePath());
                                // Only a true result from setRingtone produces the success toast
                                // with the contact's name; false ends silently.
                                if (result)
                                    ToastUtils.show(this, getString(R.string.toast_set_as_ringtone_contact, contactName));
                            }
                        }
                    } catch (Throwable e) {
                        // Any exception in this branch, including a null audioFile or a null
                        // insert result, ends in the generic error toast.
                        ToastUtils.show(this, R.string.toast_error);
                    }
                    break;
            }
        }
    }

    @Override
    protected String[] getPermissions() {
        // Read and write contacts are checked and requested as one set, both by hasPermissions in
        // onClick and by the permission dialog.
        return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    }

    /**
     * When canRequest is true, meaning the permissions can still be requested, OK asks for them at
     * runtime. When false, the hint is shown and OK opens this app's system settings page.
     */
    @Override
    protected void showPermissionDialog() {
        // Evaluated once, when the dialog is built; the final copy is what the OK handler later
        // reads, so a change while the dialog is open is not picked up.
        final boolean canRequest = PermissionUtils.canRequestPermissions(this, getPermissions());

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_permission_contact_view, null, false);
        TextView titleView = dialogView.findViewById(R.id.text_title);
        View hintView = dialogView.findViewById(R.id.text_hint);
        View closeView = dialogView.findViewById(R.id.img_close);
        TextView okButton = dialogView.findViewById(R.id.btn_ok);

        titleView.setText(getMessageResId());
        hintView.setVisibility(canRequest ? View.GONE : View.VISIBLE);
        okButton.setText(canRequest ? R.string.dialog_button_allow : R.string.mp_dialog_button_settings);

        // Not cancelable, so back or an outside tap cannot close it; only the close icon or OK
        // dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss first; the close icon then matches no case and does nothing
                // more.
                alertDialog.dismiss();

                switch (v.getId()) {
                    case R.id.btn_ok:
                        if (canRequest) {
                            // Below Android M permissions are granted at install time and there is
                            // no runtime request, so there OK only closes the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                ActivityCompat.requestPermissions(ShareActivity.this, getPermissions(), 6004);
                        } else {
                            try {
                                // When the permissions can no longer be requested, the user is
                                // sent to this package's app details screen in a new task; if no
                                // activity handles it the error is swallowed.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Throwable ignored) {
                            }
                        }
                        break;
                }
            }
        };

        closeView.setOnClickListener(onClickListener);
        okButton.setOnClickListener(onClickListener);

        alertDialog.show();
    }

    @Override
    protected int getMessageResId() {
        return R.string.dialog_message_grant_permission_contact;
    }

    /**
     * Strips the last extension to make the MediaStore title: "tone.mp3" gives "tone", "a.b.mp3"
     * gives "a.b", ".mp3" gives an empty string, and a null, empty or dot-less name gives
     * "Unknown".
     */
    private String getTrackTitle(String fileName) {
        String title = "Unknown";
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > -1)
                title = fileName.substring(0, dotIndex);
        }
        return title;
    }

    /**
     * Deletes any row whose DATA column equals the path and inserts a fresh one, so repeated calls
     * replace rather than duplicate the entry. The new row has a new id, which is why callers
     * re-point defaults afterwards. getContentUriForPath picks the internal or external audio
     * table from the path, and insert returns null on failure.
     */
    private Uri insertAudioFile(String filePath, ContentValues values) {
        Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        getContentResolver().delete(baseUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{filePath});
        return getContentResolver().insert(baseUri, values);
    }

    private Boolean isDefaultUri(Uri defaultUri, String availableUri) {
        if (defaultUri == null || availableUri == null)
            return Boolean.FALSE;

        return StringUtils.isEqual(defaultUri.toString(), availableUri) ? Boolean.TRUE : Boolean.FALSE;
    }

    private void setAsRingtone(final int menuId) {
        // From Android M, changing system defaults needs the write-settings grant; without it OK
        // opens this package's manage-write-settings page and the method returns, so the user must
        // tap the button again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_permissions)
                    .setMessage(R.string.dialog_message_write_setting)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Throwable ignored) {
                            }
                        }
                    }).show();
            return;
        }

        // A null or missing file returns without any feedback.
        if (audioFile != null && audioFile.exists()) {
            try {
                // Empty when the file has no MediaStore row yet; fileUri is then null and all
                // three default checks come out FALSE.
                String fileId = ContactRingtone.getAudioIdByPath(getContentResolver(), audioFile.getAbsolutePath());
                // The defaults hold the row's content uri, so the id is compared in that form
                String fileUri = StringUtils.isEmpty(fileId) ? null : Uri.withAppendedPath(
                        MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath()), fileId).toString();

                // Current defaults are read before the row is replaced: they decide which flags to
                // carry over, and the chosen one is kept for the restore dialog.
                Uri currentRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
                Uri currentAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
                Uri currentNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);

                Boolean isRingtone = isDefaultUri(currentRingtoneUri, fileUri);
                Boolean isAlarm = isDefaultUri(currentAlarmUri, fileUri);
                Boolean isNotification = isDefaultUri(currentNotificationUri, fileUri);

                // toastResId stays 0 for an id outside the switch, which skips every write below.
                int toastResId = 0;
                Uri uri = null;
                int type = 0;

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, getTrackTitle(audioFile.getName()));
                values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                // Each flag starts from whether that type's default already plays this file, so
                // replacing the row keeps another type's flag, and the switch then forces the
                // chosen type to TRUE. Example: the file is the ringtone and alarm is tapped, so
                // IS_RINGTONE and IS_ALARM are both TRUE, the ringtone default moves to the new
                // row, the alarm is set to it, and restore would bring back the old alarm URI.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
                values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);

                // uri keeps the chosen type's previous default so showRestoreDialog can write it
                // back.
                switch (menuId) {
                    case R.id.btn_set_ringtone:
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.TRUE);

                        toastResId = R.string.toast_set_as_ringtone;
                        uri = currentRingtoneUri;
                        type = RingtoneManager.TYPE_RINGTONE;
                        break;
                    case R.id.btn_set_alarm:
                        values.put(MediaStore.Audio.Media.IS_ALARM, Boolean.TRUE);

                        toastResId = R.string.toast_set_as_alarm;
                        uri = currentAlarmUri;
                        type = RingtoneManager.TYPE_ALARM;
                        break;
                    case R.id.btn_set_notification:
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.TRUE);

                        toastResId = R.string.toast_set_as_notification;
                        uri = currentNotificationUri;
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        break;
                }

                if (toastResId != 0) {
                    Uri mediaUri = insertAudioFile(audioFile.getAbsolutePath(), values);
                    // A failed insert sets no default: a null uri would silence it
                    if (mediaUri == null) {
                        ToastUtils.show(this, R.string.toast_error);
                        return;
                    }

                    // Re-point defaults that used the old media entry to the new one
                    if (isRingtone)
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, mediaUri);
                    if (isAlarm)
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, mediaUri);
                    if (isNotification)
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, mediaUri);
                    // The chosen type now plays the new entry
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, mediaUri);

                    // Receives the file name as title, the type-specific message, and the chosen
                    // type with its previous URI.
                    showRestoreDialog(audioFile.getName(), toastResId, type, uri);
                }
            } catch (Throwable e) {
                // Any failure while reading, inserting or setting defaults ends in the generic
                // error toast.
                ToastUtils.show(this, R.string.toast_error);
            }
        }
    }

    private void showRestoreDialog(String title, int messageId, final int type, final Uri uri) {
        // An interstitial may appear before the dialog, gated by shouldShowAd with these
        // arguments; restore asks again with different arguments.
        showInterstitial((AdListener) null, shouldShowAd(10, 2));

        try {
            // The whole build and show is wrapped, so a failure to display the dialog is ignored.
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(messageId)
                    .setNeutralButton(R.string.dialog_button_restore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                showInterstitial((AdListener) null, shouldShowAd(10, 3));

                                // Restore writes the saved previous URI back for the same type and
                                // confirms with a toast; OK instead leaves the new default in
                                // place.
                                RingtoneManager.setActualDefaultRingtoneUri(ShareActivity.this, type, uri);

                                ToastUtils.show(ShareActivity.this, R.string.toast_set_as_restore);
                            } catch (Throwable ignored) {
                            }
                        }
                    })
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the produced file to the MediaStore.
     */
    protected void requestMediaScan() {
        if (audioFile != null) {
            MediaScanner.scanFile(this, audioFile.getPath());
        }
    }

    protected void shareAudio() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
            // The grant flags let the receiving app read the stream without storage permission of
            // its own; they apply to content URIs.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share_via)));
        } catch (Exception ignored) {
            shareAudioWithProvider();
        }
    }

    protected void shareAudioWithProvider() {
        try {
            // The authority must match a provider declared for this package, and getUriForFile
            // throws for a file outside that provider's configured paths; either failure ends in
            // the error toast.
            Uri uri = FileProvider.getUriForFile(this, "com.meldevex.mp3cutter.ringtonemaker.provider", audioFile);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.text_share_via)));
        } catch (Throwable ignored) {
            ToastUtils.show(this, R.string.toast_error);
        }
    }
}
