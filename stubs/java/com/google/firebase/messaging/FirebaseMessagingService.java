// Stand-in for Firebase Cloud Messaging's service: no server pushes anything; a test or the
// launcher delivers a message by calling onMessageReceived with a RemoteMessage it built.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
        // subclasses handle the message
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
