/*
 * Resolves the chat server's host on a background thread and stores the address under IP_XMPP,
 * which registerUser reads. When the address differs from the stored one, it also disconnects and
 * clears the receiving service's shared connection. A failed lookup leaves everything unchanged.
 */
package com.welronor.chat_module;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class XmppDnsIpRetriever {
    public static void setXmppIpAddress() {

        new Thread() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                try {
                    final String IP=InetAddress.getByName("www.health-portal.example").getHostAddress();
                    // on an address change, drop the current connection so it reconnects to the new host
                    if(!IP.equals(MyPrefs.getString(MyApplication.getContext(),"IP_XMPP",""))) {
                        MyPrefs.putString(MyApplication.getContext(),"IP_XMPP",IP);
                        try {
                            // A null connection throws here and is caught, and the new address has
                            // already been saved above.
                            XmppMessagingReceivingService.xmppConnection.disconnect();
                            XmppMessagingReceivingService.xmppConnection = null;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

}
