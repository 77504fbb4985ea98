/*
 * Keeps one XMPP connection to the chat server alive and routes incoming chats to the shared
 * XmppMessageListener. onCreate builds the connection from stored preferences and starts
 * connecting on a background thread. On "connected", every new chat gets the listener, and a
 * failed login is retried once with the other password. The connection sits in a static field that
 * is shared by the service, the ping callback, login threads and queued work; replacement paths
 * guard it with the class lock and only swap it if it is still the instance they saw. Closing the
 * connection or destroying the service sends "SERVICE DESTROY BROADCAST" to
 * ServiceDestroyBroadcast.
 */
package com.welronor.chat_module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import java.util.Random;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XmppMessagingReceivingService extends JobIntentService implements ConnectionListener {

    XmppMessageListener messageListenr;
    public static XMPPTCPConnection xmppConnection;
    private XMPPTCPConnectionConfiguration.Builder builder;
    /**
     * Picks the password: true uses the "phone_id" value as the password, false uses "pref_pin".
     * It is flipped on each login failure seen for the current connection.
     */
    private boolean togglePassword = true;
    /**
     * Limits the other-password retry to one until a login succeeds and authenticated clears it.
     */
    private boolean retriedOtherPassword = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connectWithXmpp();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        initialiseXmpp();
        super.onCreate();
    }


    void initialiseXmpp() {


        Log.d("test", "username: "+MyPrefs.getString(XmppMessagingReceivingService.this, "PREF_MAIN_USER", ""));

        // With no stored "phone_id" no connection is built, and the static field keeps whatever it
        // already held, possibly null.
        if(MyPrefs.getString(XmppMessagingReceivingService.this, "phone_id", "").equals(""))
            return;

        builder= XMPPTCPConnectionConfiguration.builder();
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setServiceName("chat-host.example");


        // Reads togglePassword when the configuration is built, so a flip takes effect only when a
        // new connection is made.
        if (!togglePassword) {
            builder.setUsernameAndPassword(MyPrefs.getString(XmppMessagingReceivingService.this, "phone_id", ""),MyPrefs.getString(this, "pref_pin",""));
        } else {
            builder.setUsernameAndPassword(MyPrefs.getString(XmppMessagingReceivingService.this, "phone_id", ""),MyPrefs.getString(XmppMessagingReceivingService.this, "phone_id", ""));
        }

       String ipaddress = MyPrefs.getString(this,"IP_XMPP","");
        builder.setHost(ipaddress);
        builder.setPort(5222);
        Random random = new Random();
        // nextInt(999901) gives 0..999900, so the resource runs from "Android99" to
        // "Android999999". Each session gets a random XMPP resource.
        int resource_id = random.nextInt(999901) + 99;
        builder.setResource("Android" + resource_id);

        builder.setDebuggerEnabled(false);

        xmppConnection=new XMPPTCPConnection(builder.build());
        xmppConnection.setPacketReplyTimeout(990000000);
        // Registering the service routes connected, authenticated and close callbacks for this
        // connection to the methods below.
        xmppConnection.addConnectionListener(this);

        // The field was just set, so this goes to connectWithXmpp1, which connects and logs in on
        // a new thread.
        connectWithXmpp();
        if (xmppConnection != null) {
            PingManager pingManager = PingManager.getInstanceFor(xmppConnection);
            // Smack's ping interval is in seconds. When a ping fails, it reconnects only while the
            // device reports internet.
            pingManager.setPingInterval(1000);
            pingManager.registerPingFailedListener(new PingFailedListener()  {
                @Override
                public void pingFailed() {
                    try {
                        if (HelperFunctions.isInternetAvailable(XmppMessagingReceivingService.this))
                                xmppConnection.connect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void connected(XMPPConnection connection) {
        // Runs on each "connected" callback and adds a fresh chat listener to the manager of the
        // current static connection.
        ChatManager chatManager=ChatManager.getInstanceFor(xmppConnection);
        listner = new MyChatXmppManagerListener();
        chatManager.addChatListener(listner);
    }

    MyChatXmppManagerListener listner;

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // A successful login re-arms the one-time password retry for later failures.
        retriedOtherPassword = false;
    }

    @Override
    public void connectionClosed() {
        // The listener is removed before the broadcast, so this connection sends no further
        // callbacks to the service.
        xmppConnection.disconnect();
        xmppConnection.removeConnectionListener (this);
        Intent mIntent = new Intent(this, ServiceDestroyBroadcast.class);
        mIntent.setAction("SERVICE DESTROY BROADCAST");
        sendBroadcast(mIntent);

    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // Reconnects on error only while online and while the chat screen is not open.
        if (HelperFunctions.isInternetAvailable(XmppMessagingReceivingService.this) && !Constants.isChatActivityRunning)
             connectWithXmpp();
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }


    /**
     * Every chat, whether started here or by the server, gets the same XmppMessageListener
     * instance.
     */
    public class MyChatXmppManagerListener implements ChatManagerListener
    {

        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            // Added a listener to receive the message
            messageListenr=XmppMessageListener.getInstance();
            chat.addMessageListener(messageListenr);
        }

    }

    @Override
    public void onDestroy() {
        Intent mIntent = new Intent(this, ServiceDestroyBroadcast.class);
        mIntent.setAction("SERVICE DESTROY BROADCAST");
        sendBroadcast(mIntent);
        super.onDestroy();
    }


    public static void enqueueWork(Context context, Intent work)
    {
        // JobIntentService needs the same job id for every piece of work on one service class;
        // here it is 1.
        enqueueWork(context,XmppMessagingReceivingService.class,1,work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        XMPPTCPConnection old = xmppConnection;
        if (old != null) {
            old.disconnect();
        }
        // The connection is disconnected outside the lock, since Smack holds the connection's lock
        // while it calls connectionClosedOnError, which takes this one.
        synchronized (XmppMessagingReceivingService.class) {
            // If another path, such as a password retry, has already replaced the connection, this
            // work leaves it alone.
            if (xmppConnection == old) {
                xmppConnection = null;
                initialiseXmpp();
            }
        }
    }

    void connectWithXmpp()
    {
        // The null case is checked again under the lock inside connectWithXmpp1.
        if (xmppConnection != null)
        {
            connectWithXmpp1();
        }
        else
        {
            initialiseXmpp();
        }
    }

    void connectWithXmpp1()
    {
        synchronized (XmppMessagingReceivingService.class)
        {
            if (xmppConnection == null)
                initialiseXmpp();
            else
            {
                if(!xmppConnection.isConnected())
                {
                    // Connect and login block on the network, so they run off the calling thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                xmppConnection.connect();
                                xmppConnection.login();

                            } catch (XMPPException xx) {
                                // retry with the other password
                                retryWithOtherPassword(xmppConnection);
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
                else if (xmppConnection != null && !xmppConnection.isAuthenticated())
                {
                    try{
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    xmppConnection.login();
                                }catch (SASLErrorException saslEx)
                                {
                                    retryWithOtherPassword(xmppConnection);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Drops a connection whose login failed and tries the other password once. Its listener goes
     * first, so closing it sends no SERVICE DESTROY BROADCAST, whose work would build yet another
     * connection.
     */
    private void retryWithOtherPassword(XMPPTCPConnection failed) {
        if (failed != null) {
            failed.removeConnectionListener(this);
            failed.disconnect();
        }
        // A failure from a connection that has already been replaced is ignored. The toggle
        // happens even when the retry is used up: with phone_id failing, the flag turns false and
        // the rebuild uses pref_pin. If that fails too, the flag turns back to true and nothing is
        // rebuilt until a later login succeeds.
        synchronized (XmppMessagingReceivingService.class) {
            if (xmppConnection == failed) {
                togglePassword = !togglePassword;
                if (!retriedOtherPassword) {
                    retriedOtherPassword = true;
                    xmppConnection = null;
                    initialiseXmpp();
                }
            }
        }
    }

    public void disconnect() {
        // If the field is already null, the NullPointerException is caught and printed, and the
        // field stays null.
        try {
            xmppConnection.removeConnectionListener(this);
            xmppConnection.disconnect();
            xmppConnection = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Intent restartService = new Intent(this,
                this.getClass());
        // setPackage keeps the restart intent inside this app.
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(
                this, 262, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An ELAPSED_REALTIME trigger counts from boot, so 100 ms is already past and the restart
        // alarm fires right away.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, 100, restartServicePI);
    }
}
