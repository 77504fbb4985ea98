package com.welronor.drrajuvyas;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telrerio.naviahelp.MyPrefs;

/**
 * Gets this device's push token, keeps it under FirebaseConstants.PREF_FIREBASE_TOKEN and tells
 * HomeActivity with the local broadcast "RegistrationSuccess" (extra "token"), which then posts it
 * to the messaging server. Without a token it sends "RegistrationError".
 */
public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete;
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (token != null && !token.isEmpty()) {
            MyPrefs.putString(this, FirebaseConstants.PREF_FIREBASE_TOKEN, token);
            registrationComplete = new Intent("RegistrationSuccess");
            registrationComplete.putExtra("token", token);
        } else {
            registrationComplete = new Intent("RegistrationError");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
