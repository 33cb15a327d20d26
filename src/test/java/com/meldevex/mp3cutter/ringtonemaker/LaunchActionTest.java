/*
 * Starts the menu with each launch action and checks the next activity the app started. For the
 * actions that lead to the picker, it also checks the picker's type, count and target extras, and
 * it checks that an unknown action starts nothing.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.meldevex.mp3cutter.ringtonemaker.activity.ConcatAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.ContactActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CustomMediaPickerActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.CutterAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MyConvertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A launch action, as the splash forwards it, opens the menu straight into its feature.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionTest {

    /**
     * Returns the next activity the app started after the menu opened, or null when it started
     * none.
     */
    private static Intent launch(String action) {
        AppHost.start(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class).setAction(action));
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void eachActionStartsItsScreen_andAnUnknownOneNothing() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String prefix = "com.meldevex.mp3cutter.ringtonemaker.";
        // action, started screen, then for the picker: media type, max count, screen it leads to
        Object[][] cases = {
                {"CUT_AUDIO", CustomMediaPickerActivity.class, 3, 1, CutterAudioActivity.class},
                {"VIDEO2AUDIO", CustomMediaPickerActivity.class, 2, 1, CutterAudioActivity.class},
                {"MERGE_AUDIO", CustomMediaPickerActivity.class, 3, 15, ConcatAudioActivity.class},
                {"MY_MEDIA", MyConvertActivity.class},
                {"CONTACTS", ContactActivity.class}};
        // Picker cases have five entries and are also checked for type, count and target;
        // two-entry cases only for the started class.
        for (Object[] c : cases) {
            Intent started = launch(prefix + c[0]);
            // The action name is the assertion message, so a failure names its case.
            assertEquals(c[0].toString(), ((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            // Extras missing from the intent read as 0 here, which never matches a case's value.
            if (c.length > 2) {
                assertEquals(c[2], started.getIntExtra("mp_type", 0));
                assertEquals(c[3], started.getIntExtra("mp_max_count", 0));
                assertEquals(c[4], started.getSerializableExtra("mp_target"));
            }
        }
        // launch gives null because the menu started no activity for this action.
        assertNull(launch(prefix + "UNKNOWN"));
    }
}
