// Stand-in for Firebase's RemoteMessage: Firebase needs Google Play services, which no machine
// here has. Holds the sender and the data payload that MyFirebaseMessagingService reads.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
