/*
 * Turns incoming push messages that carry a notification payload into a local notification, and
 * drops messages where either text value is empty. Optional data keys set the channel name, a link
 * to open, and whether sound is muted. Any error while handling a message is swallowed.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                String title = notification.a();
                String body = notification.b();

                // Both the title and the body must be non-empty, otherwise no notification is
                // shown.
                if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(body)) {
                    String channelName = "News";

                    String urlWebsite = null;
                    boolean isNotSound = false;

                    Map<String, String> data = message.getData();
                    if (data != null && !data.isEmpty()) {
                        String altChannelName = data.get("channel_name");
                        if (!StringUtils.isEmpty(altChannelName)) {
                            channelName = altChannelName;
                        }
                        urlWebsite = data.get("link");
                        // parseBoolean gives false for a missing value or anything other than
                        // "true" in any letter case, so sound stays on by default.
                        isNotSound = Boolean.parseBoolean(data.get("no_sound"));
                    }

                    showNotification(title, body, channelName, urlWebsite, isNotSound);
                }
            }
        } catch (Throwable throwable) {
            // Ignore
        }
    }

    private void showNotification(String title, String body, String channelName, String urlWebsite, boolean isNotSound) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            Intent intent;
            // Only market, http and https links become view intents. Any other link, or no link at
            // all, opens SplashActivity instead.
            if (!StringUtils.isEmpty(urlWebsite) && (urlWebsite.startsWith("market://")
                    || urlWebsite.startsWith("http://")
                    || urlWebsite.startsWith("https://"))) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWebsite));
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // create notification
            String channelId = getString(R.string.default_notification_channel_id);
            // The channel id always comes from the resource string. The data key only changes the
            // channel's display name.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(0xFF2196F3)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            // A sound set on the builder applies on versions before O. From O onward the channel's
            // settings control sound instead.
            if (!isNotSound) {
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            // The channel is created before notify on O and above. Creating one that already
            // exists only updates its name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The fixed id 2 makes each new message replace the previous notification.
            notificationManager.notify(2, notificationBuilder.build());
        }
    }
}
