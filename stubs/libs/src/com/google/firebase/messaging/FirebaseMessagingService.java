// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service an app extends to receive push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Subclasses handle the message; nothing is done here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
