// Stand-in for Firebase's FirebaseMessagingService: Firebase needs Google Play services, which no
// machine here has. A plain service; whoever delivers a message (tests, the start) calls
// onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
