/*
 * Feeds RemoteMessage objects straight into onMessageReceived of a freshly created
 * MyFirebaseMessagingService. It then reads back the notifications held by the shadow
 * NotificationManager. push returns every notification present after one message. opens reads the
 * intent saved in a notification's content PendingIntent, which is what a tap would start.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.meldevex.mp3cutter.ringtonemaker.activity.MyFirebaseMessagingService;
import com.meldevex.mp3cutter.ringtonemaker.activity.SplashActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push message becomes a notification that opens its link, or the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static List<Notification> push(String title, Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The body text is the same in every call; only the title and data vary.
        service.onMessageReceived(new RemoteMessage(title, "New ringtones are in", data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensItsLinkOrTheApp_andAnEmptyTitleShowsNothing() {
        // An empty title with no data must post no notification at all.
        assertTrue(push("", Collections.<String, String>emptyMap()).isEmpty());

        List<Notification> shown = push("Hello", Collections.singletonMap("link", "https://example.com/news"));
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // news can be swiped away
        assertEquals(0, shown.get(0).flags & Notification.FLAG_ONGOING_EVENT);
        // An https link opens ACTION_VIEW on exactly that link.
        Intent link = opens(shown.get(0));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/news", link.getDataString());

        // any other scheme, like no link at all, opens the app; the new message replaces the old
        shown = push("Hello again", Collections.singletonMap("link", "javascript:alert(1)"));
        // One notification after a second push means the new message took the old one's place
        // rather than adding beside it.
        assertEquals(1, shown.size());
        assertEquals(SplashActivity.class.getName(), opens(shown.get(0)).getComponent().getClassName());
        // A null data map must not fail, and it opens SplashActivity like a missing link does.
        assertEquals(SplashActivity.class.getName(), opens(push("Hi", null).get(0)).getComponent().getClassName());
    }
}
