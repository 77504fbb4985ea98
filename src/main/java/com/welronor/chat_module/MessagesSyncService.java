/*
 * Pulls the patient's whole message history from the chat server, stores any messages not yet
 * saved locally, and posts a summary notification if some were new. onHandleIntent runs on the
 * IntentService worker thread, one intent at a time. It posts the patient number, groups the
 * returned messages by doctor id, skips for each doctor as many messages as are already stored,
 * saves the rest through XmppChatPrefs and counts those with status 2. The new_msg flag and
 * mContext are shared with createNotification, which builds the notification on a separate thread
 * from the last message in the response.
 */
package com.welronor.chat_module;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesSyncService extends IntentService {
    ProgressDialog dialog;
    /**
     * Becomes true when any fetched message has status 2, and onHandleIntent sets it back to
     * false at the start of each sync.
     */
    private boolean new_msg = false;
    /**
     * The id is fixed, so each sync's notification replaces the one before. It differs from the id
     * ChatNotificationHelper posts under, so both can be visible at the same time.
     */
    final int NOTIF_ID = 354636;

    public MessagesSyncService() {
        super("MessagesSyncService");

    }

    Context mContext;

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = this;
        new_msg = false;
        try {
            JSONObject jsonObject = new JSONObject();
            // If no phone_id is stored, an empty patient number is sent.
            jsonObject.put("patient_number", MyPrefs.getString(mContext,"phone_id",""));
            String url = "https://chat-api.example/telrerio/".replace("/telrerio/", "") + "/messaging/get_patient_xmpp_messages";
            // A blocking call is acceptable here because onHandleIntent runs on a worker thread,
            // not the main thread.
            String res = OkhttpClientManager.getInstance(XmppChatDelegate.APP_NAME,XmppChatDelegate.VERSION_CODE).postRequest(url, jsonObject.toString());
            JSONObject result = new JSONObject(res);
            // Any result other than SUCCESS ends the sync with nothing stored. A missing result
            // key throws and is caught by the outer catch.
            if(!result.getString("result").equals("SUCCESS")){
                return;
            }
            JSONArray messages = result.getJSONArray("messages");
            Map<String,ArrayList<JSONObject>> messageMap = new HashMap<>();
            XmppChatPrefs xmppChatPrefs = new XmppChatPrefs(mContext);
            // group messages by the doctor taking part in the conversation
            for(int i = 0;i<messages.length();i++){
                JSONObject message = messages.getJSONObject(i);
                String doctorName = "";
                // The doctor id is the user part of an address: the sender's when a doctor wrote
                // the message, otherwise the recipient's. For example, "d42@host" gives "d42".
                if(message.getString("user_type").equals("doctor")){
                    doctorName = message.getString("from").split("@")[0];
                }else{
                    doctorName = message.getString("to").split("@")[0];
                }

                // Each list keeps the server's order, which the stored-count skip below relies on.
                if(messageMap.containsKey(doctorName)){
                    ArrayList<JSONObject> messageList = messageMap.get(doctorName);
                    messageList.add(message);
                    messageMap.put(doctorName,messageList);
                }else{
                    ArrayList<JSONObject> messageList = new ArrayList<>();
                    messageList.add(message);
                    messageMap.put(doctorName,messageList);
                }

            }
            Set<String> doctorNameSet = messageMap.keySet();
            // HashMap iteration order is unspecified, so doctors are processed in no set order.
            for(String doctorName:doctorNameSet){
                ArrayList<JSONObject> messageList  = messageMap.get(doctorName);
                int newStoredMessagesSize = 0;

                // skip messages that are already stored locally
                if(MyPrefs.getString(mContext, doctorName, "").trim().length()>0) {
                    JSONObject storedMessagesJson = new JSONObject(MyPrefs.getString(mContext, doctorName, ""));
                    JSONArray msgArray = storedMessagesJson.getJSONArray("message_array");
                    newStoredMessagesSize = msgArray.length();
                }
                for(int i = newStoredMessagesSize; i< messageList.size();i++){
                    JSONObject msgJson;
                    // Each message has its own try, so one malformed message is logged and the
                    // rest still get saved.
                    try {
                        msgJson = messageList.get(i);
                        String creationTime = msgJson.getString("creation_time");
                        String msg = msgJson.getString("body");
                        String sender = msgJson.getString("from");
                        // a body that is not json is a plain chat message
                        String msgType = ChatConstants.MESSAGE_TYPE_CHAT;
                        try {
                            JSONObject msgJsonObj = new JSONObject(msg);
                            String data_url = msgJsonObj.getString("data_url");
                            // The query string is dropped before the extension check:
                            // ".../r.pdf?sig=x" becomes ".../r.pdf" and counts as a PDF, while any
                            // other data_url counts as an image. A JSON body without data_url
                            // throws and keeps the chat type.
                            String urlWithoutParameters = data_url.split("\\?")[0];
                            if(urlWithoutParameters.endsWith("pdf")){
                                msgType = ChatConstants.MESSAGE_TYPE_PDF;
                            }else{
                                msgType = ChatConstants.MESSAGE_TYPE_IMAGE;
                            }
                        }catch (JSONException e){

                        }
                        // Both the sender id and the conversation's doctor id are passed; they
                        // differ for messages the patient wrote.
                        xmppChatPrefs.saveMessageToPrefs(msg, sender.split("@")[0], creationTime, doctorName,msgType);

                        try {
                            // A message with status 2 counts as new. If status is missing, the
                            // error is logged; the message is already saved.
                            if(msgJson.getInt("status")==2){
                                // The new-message count is kept per sender id, and the
                                // notification flag is set for the whole sync.
                                xmppChatPrefs.incrementNewMessageSize(sender.split("@")[0]);
                                new_msg = true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if(new_msg) {
                // The last message of the full response supplies the doctor that the notification
                // opens.
                createNotification(messages.getJSONObject(messages.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds and posts the notification on a new thread. The outer catch only covers starting that
     * thread; errors inside run are logged there.
     */
    public void createNotification(final JSONObject msgjson) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the same doctor id rule as onHandleIntent: the sender for doctor
                        // messages, the recipient otherwise.
                        String doctor_name = msgjson.getString(msgjson.getString("user_type").equals("doctor") ? "from" : "to").split("@")[0];
                        msgjson.getString("body");
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
                        builder.setTicker("New message");
                        builder.setSound(notification);
                        builder.setContentTitle("You have new messages");
                        Intent intent = new Intent(mContext, XmppChatActivity1.class);
                        // Both extras hold the same id.
                        intent.putExtra("DOCTOR_NAME", doctor_name);
                        intent.putExtra("DOCTOR_NO", doctor_name);
                        // Uses the same request code and flags as ChatNotificationHelper, so both
                        // notifications share one PendingIntent whose extras are replaced by the
                        // latest ones.
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 46743764, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(contentIntent);
                        String b = "Click the notification to view the messages";

                        builder.setContentText(b);
                        builder.setAutoCancel(true);
                        // a notification without a small icon or, from API 26, a channel is not shown
                        builder.setSmallIcon(R.drawable.app_icon);
                        builder.setChannelId("300");
                        Notification finalNotification = builder.build();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            // hide the small icon shown next to the large icon
                            int id = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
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
                        finalNotification.ledARGB = 0xffff0000;
                        finalNotification.ledOnMS = 300;
                        finalNotification.ledOffMS = 1400;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // Uses the same channel id and name as ChatNotificationHelper;
                            // creating it again still leaves a single channel.
                            notificationManager.createNotificationChannel(new NotificationChannel("300", "ChatNotificationChannel", NotificationManager.IMPORTANCE_HIGH));
                        }
                        notificationManager.notify(NOTIF_ID, finalNotification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
