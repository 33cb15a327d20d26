/*
 * Checks the result screen's ringtone, alarm and notification buttons against a fake media
 * provider. setUp installs FakeProvider under the media authority, writes a tone into the output
 * folder and opens the result screen on it. It then adds a system tone and makes it the default
 * ringtone and alarm, so a later restore has an earlier value to return to. rows queries the
 * provider for the tone's own rows so each test can see which rows exist and which flags they
 * carry. tap clicks a button and returns the dialog shown after it.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.SaveActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;

/**
 * Setting a result as ringtone, alarm or notification sound from the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    private SaveActivity screen;
    private ContentResolver resolver;
    private File audio;
    /**
     * The ringtone and alarm default before the screen changes anything; restore must bring the
     * alarm back to it.
     */
    private Uri earlier;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        FakeProvider.install("media");
        audio = AppHost.tone(new File(FileUtils.getOutputDir(AppHost.app()), "tone.mp3"), 2);
        screen = AppHost.resultScreen(audio);
        resolver = screen.getContentResolver();
        // the device's own tone, the earlier default
        earlier = AppHost.addAudio(new File("/system/media/audio/ringtones/Ring.ogg"), 3000);
        // Ringtone and alarm defaults both point at the earlier tone; the notification default is
        // not set here.
        RingtoneManager.setActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE, earlier);
        RingtoneManager.setActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM, earlier);
    }

    /**
     * Idling after the click lets posted work finish before the latest dialog is read, so the
     * returned dialog is the one raised by this tap.
     */
    private AlertDialog tap(int button) {
        screen.findViewById(button).performClick();
        AppHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Uri defaultUri(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(screen, type);
    }

    /**
     * The media rows of the file: their uris, with the ringtone and alarm flags.
     */
    private String rows() {
        // getContentUriForPath picks the internal or external audio table from the path, and rows
        // are filtered on _data equal to the file's path. Each row prints as its uri and two flags
        // ending in a semicolon, so an empty string means the file has no row.
        Uri base = MediaStore.Audio.Media.getContentUriForPath(audio.getPath());
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = resolver.query(base, new String[]{"_id", "is_ringtone", "is_alarm"},
                "_data = ?", new String[]{audio.getPath()}, null)) {
            while (cursor.moveToNext()) {
                rows.append(Uri.withAppendedPath(base, cursor.getString(0)))
                        .append(" ringtone=").append(cursor.getInt(1))
                        .append(" alarm=").append(cursor.getInt(2)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void setsTheResultAsRingtoneThenAlarmAndRestores() throws Exception {
        AlertDialog dialog = tap(R.id.btn_set_ringtone);
        Uri row = defaultUri(RingtoneManager.TYPE_RINGTONE);
        // After setting the ringtone, exactly one row exists for the file. It is the new default
        // ringtone and has only is_ringtone set.
        assertEquals(row + " ringtone=1 alarm=0;", rows());
        assertEquals(screen.getString(R.string.toast_set_as_ringtone),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The alarm re-inserts the file's row; the ringtone follows it to the new row.
        dialog = tap(R.id.btn_set_alarm);
        Uri newRow = defaultUri(RingtoneManager.TYPE_ALARM);
        // The alarm tap gives a different row uri. That row keeps is_ringtone=1 and gains
        // is_alarm=1, and the ringtone default moves to it, so no default points at the removed
        // row.
        assertFalse(row.equals(newRow));
        assertEquals(newRow + " ringtone=1 alarm=1;", rows());
        assertEquals(newRow, defaultUri(RingtoneManager.TYPE_RINGTONE));

        // Restore puts the alarm's earlier default back and leaves the ringtone.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        assertEquals(earlier, defaultUri(RingtoneManager.TYPE_ALARM));
        assertEquals(newRow, defaultUri(RingtoneManager.TYPE_RINGTONE));
        // Restoring also confirms itself with its own toast.
        assertEquals(screen.getString(R.string.toast_set_as_restore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWriteSettingsAsksForItAndChangesNothing() throws Exception {
        AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        // Setting the write_settings app op to MODE_ERRORED on the shadow makes the app appear to
        // lack write-settings access.
        shadowOf(appOps).setMode("android:write_settings", Process.myUid(), screen.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        AlertDialog dialog = tap(R.id.btn_set_notification);
        assertEquals(screen.getString(R.string.dialog_message_write_setting),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog opens the system write-settings screen for this package only.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent settings = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
        // No media row was inserted and the ringtone default still points at the earlier tone.
        assertEquals("", rows());
        assertEquals(earlier, defaultUri(RingtoneManager.TYPE_RINGTONE));
    }
}
