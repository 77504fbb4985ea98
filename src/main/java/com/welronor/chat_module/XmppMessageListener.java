/*
 * Turns each incoming XMPP chat message into app state and user feedback, but only once the user
 * is registered. It parses the message body as JSON to decide between an attachment (a body
 * carrying "data_url") and a plain text message, and pulls out the timestamp, text or attachment
 * details and sender name. It then builds a notification on channel "300". If the chat screen is
 * open, it sends a local "NEW MESSAGE" broadcast; if not, it shows a taskbar notification through
 * ChatNotificationHelper and raises the sender's unread count. Either way it saves the message
 * through the XmppChatPrefs it holds.
 */
package com.welronor.chat_module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;

import java.net.URI;
import java.net.URISyntaxException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance is attached to every chat, so each incoming message runs through the
 * same XmppChatPrefs.
 */
public class XmppMessageListener implements ChatMessageListener {

    /**
     * The prefs helper is built from the application context, so a MyApplication context must
     * exist before the first getInstance call.
     */
    private XmppMessageListener() {
         xmppChatPrefs = new XmppChatPrefs(MyApplication.getContext());
    }

   public static XmppMessageListener listener;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static  XmppMessageListener getInstance()
    {
        if(listener==null)
        {
            listener = new XmppMessageListener();
        }


        return listener;
    }
    XmppChatPrefs xmppChatPrefs;
    @Override
    public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
        String messageBody="";
        String doctorName="";
        String timestamp="";
        boolean isMessageAttachment = false;
        String mAttachmentDataUrl = "";
        String dataSize = "";
        String mAttachmentType = "";
        String userId = "";

        // Messages that arrive before "pref_registered" is true are dropped with no notification
        // and nothing saved.
        if (!MyPrefs.getBoolean(MyApplication.getContext(), "pref_registered", false))
            return;

        try {

            // Checks whether the body is an attachment: only a JSON body that has a "data_url" key
            // sets the flag. A non-JSON body or a missing key lands in the catch and leaves the
            // message as text.
            JSONObject jsonObject = new JSONObject(message.getBody());
            userId = jsonObject.getString("data_url");
            isMessageAttachment = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isMessageAttachment)
        {
            try {
                JSONObject jsonObject = new JSONObject(message.getBody());

                mAttachmentDataUrl = jsonObject.getString("data_url");
                timestamp = jsonObject.getString("timestamp");

                dataSize = jsonObject.getString("data_size");

                // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the
                // whole URL is used. "files/report.pdf" gives "pdf" and becomes a PDF, while
                // "report.PDF" fails the case-sensitive check and is treated as an image.
                String extension = mAttachmentDataUrl.substring(mAttachmentDataUrl.lastIndexOf(".") + 1);
                if (extension.equals("pdf"))
                    mAttachmentType = "MESSAGE_TYPE_PDF";
                else
                    mAttachmentType = "MESSAGE_TYPE_IMAGE";

                // For attachments the stored and displayed body is the raw JSON, not a text field.
                messageBody = message.getBody();

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(message.getBody());
                // {"message_body": "test message", "timestamp": "1486440939558"}
                timestamp = jsonObject.getString("timestamp");
                messageBody = jsonObject.getString("message_body");
                // If "doc_name" is missing, getString throws here after timestamp and text are
                // already set, so the message keeps its text and the name falls back to "doctor"
                // below.
                doctorName = jsonObject.getString("doc_name");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if(doctorName.equals(""))
        {
            doctorName = "doctor";
        }

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.app_icon);

        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(MyApplication.getContext().NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getContext());
        builder.setTicker("New message");
        builder.setSound(defaultSound);
        builder.setContentTitle("New Message from " +doctorName);

        Intent notificationIntent = new Intent(MyApplication.getContext(), XmppChatActivity1.class);
        // The sender id is the part of the "from" address before '@', so "12345@host/res" gives
        // "12345".
        notificationIntent.putExtra("DOCTOR_NO",message.getFrom().split("@")[0]);
        notificationIntent.putExtra("DOCTOR_NAME",doctorName);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent intent = PendingIntent.getActivity(MyApplication.getContext(), 46743764, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(intent);
        builder.setContentText(messageBody);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setAutoCancel(true);

        // The channel id must match the channel created on Android O and later below.
        Notification notification = builder.setChannelId("300").build();

        if (Build.VERSION.SDK_INT >= 21) {
            // getIdentifier returns 0 when the platform has no "right_icon" view, and then no view
            // is changed. Otherwise that icon is hidden in each layout the notification has.
            int notificationTitleId = MyApplication.getContext().getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (notificationTitleId != 0) {
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(notificationTitleId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(notificationTitleId, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(notificationTitleId, View.INVISIBLE);
                }
            }
        }
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Opaque red LED, on for 300 ms and off for 1400 ms in each cycle.
        notification.ledARGB = 0xFFFF0000;
        notification.ledOnMS = 300;

        notification.ledOffMS = 1400;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second one, so running
            // this for every message keeps a single channel "300".
            NotificationChannel notificationChannel = new NotificationChannel("300", "ChatNotificationChannel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

// Is chat activity running?
        if (Constants.isChatActivityRunning)
        {
            // activity is running
            // send it notification
            if (!isMessageAttachment) {
                // Send message broadcast
                Intent mIntent = new Intent();
                mIntent.setAction("NEW MESSAGE");
                mIntent.putExtra("MESSAGE_TYPE", "MESSAGE");
                mIntent.putExtra("MESSAGE", messageBody);
                mIntent.putExtra("SENDER", message.getFrom().split("@")[0]);
                mIntent.putExtra("TIMESTAMP", HelperFunctions.convertLongToDate(Long.parseLong(timestamp),2));
                LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(mIntent);

                // The sender id is passed both as the sender and as the provider id.
                xmppChatPrefs.saveMessageToPrefs(messageBody, message.getFrom().split("@")[0],HelperFunctions.convertLongToDate(Long.parseLong(timestamp),2),  // time
                        message.getFrom().split("@")[0],  // provider id
                        "MESSAGE_TYPE_CHAT");   // type: chat
            }
            else
            {
                // Send broadcast for message attachment


                Intent mIntent = new Intent();
                mIntent.setAction("NEW MESSAGE");
                mIntent.putExtra("MESSAGE_TYPE", "MESSAGE_ATTACHMENT");
                mIntent.putExtra("DATA_URL", mAttachmentDataUrl);
                mIntent.putExtra("ATTACHMENT_TYPE", mAttachmentType);
                // No thumbnail is sent; receivers get an empty string.
                mIntent.putExtra("THUMBNAIL_URL", "");
                mIntent.putExtra("ATTACHMENT_SIZE", dataSize);
                mIntent.putExtra("SENDER", message.getFrom().split("@")[0]);
                LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(mIntent);

                xmppChatPrefs.saveMessageToPrefs(messageBody, message.getFrom().split("@")[0],HelperFunctions.convertLongToDate(Long.parseLong(timestamp),2),  // time
                        message.getFrom().split("@")[0],  // provider id
                        mAttachmentType);
            }
        }
        else
        {
            // activity is not running
            // show notification in taskbar
            String messageType = isMessageAttachment ? "MESSAGE_ATTACHMENT" : "MESSAGE_TYPE_TEXT";
            ChatNotificationHelper.getChatNotificationInstance().showMessageNotification(doctorName, message.getFrom().split("@")[0], messageBody, messageType);

            xmppChatPrefs.saveMessageToPrefs(messageBody, message.getFrom().split("@")[0],HelperFunctions.convertLongToDate(Long.parseLong(timestamp),2),  // time
                    message.getFrom().split("@")[0],  // provider id
                    isMessageAttachment ? mAttachmentType : "MESSAGE_TYPE_CHAT");
            // The unread counter per sender is raised only on this branch, when the chat screen is
            // not open.
            xmppChatPrefs.incrementNewMessageSize(message.getFrom().split("@")[0]);
        }
    }

    final int NOTIF_ID = 73833;


    private String getUrlWithoutParameters(String url)
            throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
    }
}
