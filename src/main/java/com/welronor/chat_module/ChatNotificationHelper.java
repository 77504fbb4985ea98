/*
 * Builds and posts one chat notification for an incoming message or attachment, which opens the
 * chat screen for that doctor when tapped. A single shared instance is created on the first
 * getChatNotificationInstance call and then reused. showMessageNotification picks the title and
 * text from the message type and attaches a one-shot PendingIntent that carries the doctor number
 * and name. It then adjusts the built Notification's defaults, flags and LED fields, makes sure
 * channel "300" exists on Android O and later, and posts under a fixed id, so each new
 * notification replaces the previous one.
 */
package com.welronor.chat_module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;
import com.telrerio.naviahelp.MyApplication;

public class ChatNotificationHelper {
    public static ChatNotificationHelper chatNotificationHelper;

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static ChatNotificationHelper getChatNotificationInstance() {
        if (chatNotificationHelper == null) {
            chatNotificationHelper = new ChatNotificationHelper();
        }
        return chatNotificationHelper;
    }

    /**
     * messageType must be non-null because equals is called on it. Any value other than
     * MESSAGE_TYPE_TEXT is shown as an attachment, and the message text is then not displayed.
     */
    public void showMessageNotification(String sender,String doctor_number,String message,String messageType) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),R.drawable.app_icon);
        NotificationManager notificationManager =  (NotificationManager)MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getContext());
        if(messageType.equals(ChatConstants.MESSAGE_TYPE_TEXT)) {
            builder.setTicker("New message");
            builder.setContentTitle("New Message from "+sender);
        }else{
            builder.setTicker("New Attachment");
            builder.setContentTitle("New Attachment from "+sender);

        }

        builder.setSound(notification);
        builder.setLargeIcon(bitmap);
        Intent intent = new Intent(MyApplication.getContext(), XmppChatActivity1.class);
        intent.putExtra("DOCTOR_NO",doctor_number);
        intent.putExtra("DOCTOR_NAME",sender);
        // Request code 46743764 is fixed, so a pending notification's intent is reused.
        // FLAG_UPDATE_CURRENT swaps in the latest doctor extras, and FLAG_ONE_SHOT lets the intent
        // fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getContext(), 46743764 , intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        if(!messageType.equals(ChatConstants.MESSAGE_TYPE_TEXT)) {
            builder.setContentText("New attachment");
        }else{
            builder.setContentText(message);
        }
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setAutoCancel(true);
        // The channel id must match the channel created below for the notification to appear on
        // Android O and later.
        Notification finalNotification = builder.setChannelId("300").build();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // hide the small icon shown next to the large icon
            int id = MyApplication.getContext().getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (id != 0) {
                if (finalNotification.contentView != null)
                    finalNotification.contentView.setViewVisibility(id, View.INVISIBLE);
                if (finalNotification.headsUpContentView != null)
                    finalNotification.headsUpContentView.setViewVisibility(id, View.INVISIBLE);
                if (finalNotification.bigContentView != null)
                    finalNotification.bigContentView.setViewVisibility(id, View.INVISIBLE);
            }
        }

        finalNotification.defaults |= Notification.DEFAULT_SOUND;
        finalNotification.defaults |= Notification.DEFAULT_VIBRATE;
        finalNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        finalNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The LED is opaque red (ARGB 0xffff0000), lit for 300 ms and dark for 1400 ms per blink;
        // FLAG_SHOW_LIGHTS above turns it on.
        finalNotification.ledARGB = 0xffff0000;
        finalNotification.ledOnMS = 300;
        finalNotification.ledOffMS = 1400;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("300", "ChatNotificationChannel", importance);
            // Creating a channel whose id already exists does not add a second one, so this call
            // can run on every notification.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(73833,finalNotification);
    }
}
