// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): one push message's data.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /** Messages are handed to the app's service with this, as no push server reaches it here. */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
