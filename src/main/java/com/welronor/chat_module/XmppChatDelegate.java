/*
 * Serves as the entry point the host app uses to drive the chat module. It keeps the app name and
 * version code as statics, launches the recent-chats and chat screens, starts and stops the
 * background services, registers an XMPP account and triggers the server address lookup. APP_NAME
 * and VERSION_CODE are only set by getInstance and are read by RecentChatsActivity. The callback
 * stored by openRecentChatsActivity is static, so it outlives the screen, and
 * openDoctorListActivity forwards to it.
 */
package com.welronor.chat_module;

import android.content.Context;
import android.content.Intent;

import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

public class XmppChatDelegate {

    private static XmppChatDelegate delegate;
    private static XmppChatCallback callback;
    public static String APP_NAME, VERSION_CODE;

    /**
     * Every call rewrites APP_NAME and VERSION_CODE, even when the instance already exists;
     * RecentChatsActivity's button, for example, passes the current statics back in unchanged.
     */
    public static XmppChatDelegate getInstance(String appName, String versionCode) {
        APP_NAME = appName;
        VERSION_CODE = versionCode;
        if(delegate==null)
            createInstance();

        return delegate;

    }

    /**
     * Double-checked creation under the class lock, so two threads that both see null still create
     * a single instance.
     */
    private static void createInstance() {
        if (delegate == null) {
            synchronized (XmppChatDelegate.class) {
                if (delegate == null) {
                    delegate = new XmppChatDelegate();
                }
            }
        }

    }

    /**
     * Stores the callback before launching, because the new screen's button reaches it through
     * openDoctorListActivity; the extras carry the current statics.
     */
    public void openRecentChatsActivity(Context mContext, XmppChatCallback xmppChatCallback) {
        callback = xmppChatCallback;
        Intent intent = new Intent(mContext, RecentChatsActivity.class);
        intent.putExtra("APP_NAME", APP_NAME);
        intent.putExtra(ChatConstants.VERSION_CODE, VERSION_CODE);
        mContext.startActivity(intent);
    }

    public void openChatWithDoctor(String doctorNo,String doctorName,Context context){
        Intent chatIntent = new Intent(context, XmppChatActivity1.class);
        chatIntent.putExtra("DOCTOR_NO", doctorNo);
        chatIntent.putExtra("DOCTOR_NAME",doctorName);
        context.startActivity(chatIntent);
    }

    /**
     * Disconnects and clears the service's shared static connection before stopping the service; a
     * failure from stopService is only printed.
     */
    public void stopXmppChat(Context mContext) {
        if(XmppMessagingReceivingService.xmppConnection!=null) {
            XmppMessagingReceivingService.xmppConnection.disconnect();
        }
        XmppMessagingReceivingService.xmppConnection = null;
        try {
            mContext.stopService(new Intent(mContext, XmppMessagingReceivingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts two services: MessagesSyncService, whose intent is built with the application
     * context, and XmppMessagingReceivingService.
     */
    public void startXmppChat(Context mContext) {
        Intent intent = new Intent(MyApplication.getContext(), MessagesSyncService.class);
        mContext.startService(intent);
        Intent messageReceivingService= new Intent(mContext,XmppMessagingReceivingService.class);
        mContext.startService(messageReceivingService);
    }

    /**
     * Runs on a new thread because connect and createAccount block. It connects to the host saved
     * under IP_XMPP, which XmppDnsIpRetriever writes, on port 5222 with TLS required. The stored
     * phone_id serves as both username and password. Only after the account is created does it
     * start the services and set XMPP_REGISTER_SUCCESS. Any failure is printed, and the finally
     * block always disconnects this temporary connection.
     */
    public void registerUser(final Context mContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
                config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                config.setServiceName("chat-host.example");
                config.setHost(MyPrefs.getString(mContext,"IP_XMPP", ""));
                config.setPort(5222);
                XMPPTCPConnection mXMPPConnection = new XMPPTCPConnection(config.build());
                // The timeout is in milliseconds, so each reply may take up to 80 seconds before
                // failing.
                mXMPPConnection.setPacketReplyTimeout(80000);
                try {
                    mXMPPConnection.connect();
                    AccountManager accountManager = AccountManager.getInstance(mXMPPConnection);
                    accountManager.createAccount(MyPrefs.getString(mContext,"phone_id",""), MyPrefs.getString(mContext,"phone_id",""));
                    startXmppChat(mContext);
                    MyPrefs.putBoolean(MyApplication.getContext(),"XMPP_REGISTER_SUCCESS",true);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mXMPPConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Does nothing until openRecentChatsActivity has stored a callback.
     */
    public void openDoctorListActivity(Context mContext) {
        if(callback!=null) {
            callback.openDoctorListActivity(mContext);
        }
    }

    /**
     * Returns at once; the lookup runs on its own thread.
     */
    public void retrieveDnsIpAddress() {
        XmppDnsIpRetriever.setXmppIpAddress();

    }

}
