/*
 * Broadcast receiver that starts UploadTreatmentService on each broadcast it gets while a mobile
 * or Wi-Fi network is connected or connecting, and otherwise only logs.
 */
package com.telrerio.modules.treatmentmodule.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.data.service.UploadTreatmentService;

public class NetworkCheckReceiver extends BroadcastReceiver {
    private Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        boolean status=isInternetOn(context);
        if(status) {
            Log.i("NET","Connected"+status);
            context.startService(new Intent(context, UploadTreatmentService.class));

        }
else{
            Log.i("","not Connected"+status);

        }
    }
    public final boolean isInternetOn(Context context) {

        ConnectivityManager connec = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; connected or connecting
        // on either counts as online, and every other outcome, including the DISCONNECTED branch,
        // returns false.
        if (stateOf(connec, 0) == NetworkInfo.State.CONNECTED
                || stateOf(connec, 0) == NetworkInfo.State.CONNECTING
                || stateOf(connec, 1) == NetworkInfo.State.CONNECTING
                || stateOf(connec, 1) == NetworkInfo.State.CONNECTED) {

            return true;
        } else if (stateOf(connec, 0) == NetworkInfo.State.DISCONNECTED
                || stateOf(connec, 1) == NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }

    /**
     * Returns null when the device has no network of that type, so on a Wi-Fi-only device the type
     * 0 comparisons are false and the Wi-Fi checks decide.
     */
    private static NetworkInfo.State stateOf(ConnectivityManager connec, int type) {
        NetworkInfo info = connec.getNetworkInfo(type);
        return info == null ? null : info.getState();
    }


}
