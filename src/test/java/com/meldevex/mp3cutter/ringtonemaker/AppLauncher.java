/*
 * Boots the app under Robolectric the way a launcher tap would, then captures the first real
 * screen. It starts the local server and opens SplashActivity with a MAIN/LAUNCHER intent. It
 * moves the clock forward a second at a time until the splash is finishing, then follows the
 * activity it started to MenuActivity. Finally it prints every text on the menu's decor view and
 * draws that view into a PNG under target/screenshots.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric as a device would: MyApplication, then the launcher's
 * SplashActivity, then each screen the app opens, until the menu shows, on a phone-sized screen.
 * Prints the menu's texts and writes a screenshot. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppHost.startServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = AppHost.start(SplashActivity.class, launch);
        // the splash downloads ffmpeg, analyses pending tracks, then waits out its ad delay
        AppHost.waitFor("the splash to finish", () -> {
            // Each poll moves the clock one second so the splash's delayed steps can run; without
            // it isFinishing would stay false and the wait would never end.
            AppHost.advance(1000);
            return splash.isFinishing();
        });
        MenuActivity menu = AppHost.follow(MenuActivity.class);
        AppHost.waitFor("the menu to prepare", () -> true);

        View screen = menu.getWindow().getDecorView();
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, which the class's qualifier fixes at a
        // 360 by 640 dp screen; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/menu.png").getAbsoluteFile();
        // mkdirs creates target/screenshots on a first run, since FileOutputStream fails when the
        // folder is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
