// Stand-in for Firebase's FirebaseInstanceId: the served firebase-messaging versions no longer
// hold the instance-id service and Firebase needs Google Play services, which no machine here has.
// Only the members MyFirebaseInstanceIDService calls; no network.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    // Made once per process.
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
