/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), see
 * FirebaseMessaging: the app's services extend it; nothing here calls them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
