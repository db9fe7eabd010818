// Stand-in for Firebase's FirebaseInstanceIdService: the served firebase-messaging versions no
// longer hold it and Firebase needs Google Play services, which no machine here has. A plain
// service whose onTokenRefresh the subclass overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
