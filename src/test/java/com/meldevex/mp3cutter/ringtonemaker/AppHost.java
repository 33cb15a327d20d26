package com.meldevex.mp3cutter.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Plays the host's part for tests and the launcher: starts the stub server, runs the main looper,
 * and builds the activities and services the app starts from their recorded intents.
 */
public final class AppHost {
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
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Builds the activity the app started last, from the intent it sent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent intent = nextStarted(type);
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * The next started activity intent for the given class, skipping others.
     */
    public static Intent nextStarted(Class<?> type) {
        Intent intent;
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

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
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
