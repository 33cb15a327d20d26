/*
 * Static helpers that let Robolectric tests drive the app the way a device would. startServer and
 * reset prepare a run. idle, advance, waitFor and waitForThreads move posted and background work
 * forward. start, follow, nextStarted and parcelled walk from screen to screen through the intents
 * the app records, and runService delivers queued service intents. The rest make real media with
 * the machine's ffmpeg, fill the contacts and media providers, and find rows and texts in view
 * trees.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.activity.SaveActivity;
import com.meldevex.mp3cutter.ringtonemaker.model.ConvertEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Plays the host's part for tests and the launcher: starts the stub server, runs the main looper,
 * and builds the activities and services the app starts from their recorded intents.
 */
public final class AppHost {
    /**
     * Created by the first startServer call and kept for the whole JVM; nothing here stops it.
     */
    private static StubServer server;

    private AppHost() {
    }

    /**
     * One stub server for the whole run, reached through the JVM's proxy settings.
     */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0, new File("stubs/server-data"), new File("/usr/bin/ffmpeg"));
        }
        // The proxy properties are set on every call, even when the server already runs, so each
        // test sends the JDK's plain http requests to it again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * Clears what the app keeps in static fields, which outlives one test's application.
     */
    public static void reset() throws Exception {
        // Each entry names a class and a static field, which is set to null through reflection; a
        // renamed class or field makes Class.forName or getDeclaredField throw and fails the test.
        for (String[] field : new String[][]{{"unnamed.AudioDatabase", "instance"},
                {"unnamed.FFmpegExecutor", "instance"},
                {"com.meldevex.mp3cutter.ringtonemaker.activity.MenuActivity", "sConfig"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // SaveService's two static collections are emptied in place rather than replaced.
        com.meldevex.mp3cutter.ringtonemaker.activity.SaveService.pendingAudio.clear();
        com.meldevex.mp3cutter.ringtonemaker.activity.SaveService.pendingConcat.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long ms) {
        // Moves the main looper's clock forward by ms and runs what falls due, such as postDelayed
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is 60 s of real time, not looper time. Each round idles first, so results a
        // background thread has posted run before the condition is checked, then sleeps 20 ms to
        // give those threads time.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Builds the activity the app started last, from the intent it sent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        // nextStarted only returns intents whose component is exactly type, so the class loaded
        // here is T and the unchecked cast matches it.
        Intent intent = parcelled(nextStarted(type));
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * The intent as the receiving screen gets it after it crossed a process boundary.
     */
    public static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            // Writing the intent and reading it back puts its extras through the same marshalling
            // as between processes, so a value that can't be written fails here.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The next started activity intent for the given class, skipping others.
     */
    public static Intent nextStarted(Class<?> type) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls; intents without a component are skipped too.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Hands every service intent the app sent to a service built for it, until none are left.
     */
    public static <T extends Service> T runService(Class<T> type, T service) {
        // A service passed in is reused; with null, one is built and created from the first
        // intent. Every queued intent goes to that one instance whatever its component, with flags
        // and startId 0, and the looper idles after each one. With nothing queued, the argument
        // comes back unchanged, possibly null.
        T running = service;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (running == null) {
                running = Robolectric.buildService(type, intent).create().get();
            }
            running.onStartCommand(intent, 0, 0);
            idle();
        }
        return running;
    }

    /**
     * Writes a 440 Hz tone of the given length with the machine's ffmpeg.
     */
    public static File tone(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // lavfi's sine source makes the tone. -y overwrites an existing file, -v error limits
        // output to errors, and ffmpeg picks the container from the file's extension.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    /**
     * The result screen of a finished conversion: SaveActivity as the app starts it, receiving
     * SaveService's done event (status 2, nothing pending) for the file.
     */
    public static SaveActivity resultScreen(File file) {
        // The event is posted after the screen is set up, because EventBus delivers a plain post
        // only to subscribers registered at that moment.
        SaveActivity screen = start(SaveActivity.class, new Intent(app(), SaveActivity.class));
        ConvertEvent done = new ConvertEvent(2, file);
        done.setPendingCount(0);
        EventBus.getDefault().post(done);
        idle();
        return screen;
    }

    /**
     * Runs a tool of the machine (ffmpeg, ffprobe) and gives back what it printed; a tool that
     * fails fails the test.
     */
    public static String run(String... command) throws Exception {
        // Merging stderr into stdout leaves one stream, which is read to its end before waitFor,
        // so a tool that prints more than the pipe holds can't stall.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter makes the whole output one token; no output at all gives an empty
        // string.
        java.util.Scanner scanner = new java.util.Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
        String output = scanner.hasNext() ? scanner.next() : "";
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + "\n" + output);
        }
        return output;
    }

    /**
     * Runs the main looper until no plain app thread ("Thread-N") is starting or running code of
     * the named class (e.g. a loader's Runnable), then runs what it posted.
     */
    public static void waitForThreads(String what, String className) throws InterruptedException {
        // Threads named "Thread-" plus a number are the ones created without a name. An empty
        // stack counts as starting, and the class name is matched as a prefix, so inner and
        // anonymous classes such as X$1 count as well.
        waitFor(what, () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e ->
                e.getKey().getName().startsWith("Thread-") && (e.getValue().length == 0
                        || java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(className)))));
        idle();
    }

    /**
     * Makes another app appear installed, as the package manager reports it.
     */
    public static void installPackage(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        // The package gets version code 1 and an ApplicationInfo with the same name, so lookups
        // that read either one find values.
        info.setLongVersionCode(1);
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Adds a contact without ringtone or photo to the contacts provider; returns its id.
     */
    public static long addContact(String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE);
        values.put(ContactsContract.Contacts.PHOTO_ID, 0);
        // parseId takes the id from the last path segment of the uri that insert returns.
        return ContentUris.parseId(app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values));
    }

    /**
     * The contact's custom ringtone as the contacts provider holds it.
     */
    public static String contactRingtone(long contact) {
        try (Cursor cursor = app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, "_id = ?",
                new String[]{String.valueOf(contact)}, null)) {
            // The result of moveToFirst isn't checked, so the contact must exist;
            // try-with-resources closes the cursor.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Adds an audio file's row to the media provider; returns its uri.
     */
    public static Uri addAudio(File file, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The title is the name without its last extension, so "a.b.mp3" gives "a.b".
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        // file.length() is read now, so the file should be written before its row is added; a
        // missing file gives size 0.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.DATE_ADDED, 1);
        return app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The row of a list under root that shows the text, or null.
     */
    public static View rowOf(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Inside a RecyclerView, each direct child is taken as a row and returned when any
                // of its visible texts equals text exactly; everywhere else the search descends.
                // Only attached children are seen, so rows scrolled off screen are not found.
                View row = root instanceof RecyclerView
                        ? (texts(child).contains(text) ? child : null) : rowOf(child, text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * The file names the list's rows show (R.id.text_name), top to bottom.
     */
    public static List<String> names(android.support.v7.widget.RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each attached row must hold a TextView with id text_name, or this throws; rows off
            // screen are not listed.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree, as on screen; texts come parent
        // first, depth-first, and empty ones are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
