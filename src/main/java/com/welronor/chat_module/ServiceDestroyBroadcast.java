/*
 * Restarts the XMPP receiving service when the SERVICE DESTROY BROADCAST action arrives, but only
 * while the registered flag is set and internet is available.
 */
package com.welronor.chat_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

public class ServiceDestroyBroadcast extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("SERVICE DESTROY BROADCAST")) {
            if(MyPrefs.getBoolean(context, "pref_registered",false)) {
                if(HelperFunctions.isInternetAvailable(context)) {
                    Log.d("test","Restarting service again...");
                    Intent serviceIntent = new Intent(context, XmppMessagingReceivingService.class);
                    // The restart goes through the service's static enqueueWork with an explicit
                    // intent rather than through startService.
                    XmppMessagingReceivingService.enqueueWork(context, serviceIntent);
                }
            }
        }
    }
}
