// Stand-in for Firebase Instance ID (com.google.firebase.iid): this install's push token, made once and kept; no server.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stand_in";
    private static final String TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance for the running application (found the way the platform knows it). */
    public static FirebaseInstanceId getInstance() {
        try {
            return new FirebaseInstanceId((Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    /** The same token on every call for this install; a new install gets a new one. */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(TOKEN, token).commit();
            }
            return token;
        }
    }
}
