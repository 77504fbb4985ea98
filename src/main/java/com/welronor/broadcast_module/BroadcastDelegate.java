package com.welronor.broadcast_module;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the broadcast module: the clinic's broadcast messages to all its patients.
 * getInstance records the host app's name and version, which go with every request as headers
 * and name the partner whose broadcasts are listed.
 */
public class BroadcastDelegate {

    public static String APP_NAME, VERSION_CODE;
    private static BroadcastDelegate broadcastDelegate;

    public static BroadcastDelegate getInstance(String appName, String versionCode) {
        APP_NAME = appName;
        VERSION_CODE = versionCode;
        if (broadcastDelegate == null) {
            broadcastDelegate = new BroadcastDelegate();
        }
        return broadcastDelegate;
    }

    /**
     * Opens the list of the clinic's broadcast messages.
     */
    public void startBroadcastModule(Context context) {
        Intent intent = new Intent(context, BroadcastListActivity.class);
        context.startActivity(intent);
    }
}
