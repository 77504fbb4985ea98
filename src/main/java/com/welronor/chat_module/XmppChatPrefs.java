/*
 * Keeps each chat's history in preferences as one JSON string per key. The object has
 * message_array, a list of entries with message, from, time and type, and new_msg_count, which
 * holds an unread count. Every method rereads and reparses the whole string, and writers store the
 * full object back, so each call is a read-modify-write. saveMessageToPrefs creates the structure
 * on the first message for a key. Until then the counter methods do nothing, getNewMessageSize
 * returns zero, and the two readers return null.
 */
package com.welronor.chat_module;

import android.content.Context;

import com.telrerio.naviahelp.MyPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmppChatPrefs {
    /**
     * Only used to reach MyPrefs; any Context works.
     */
    Context mActivity;

    public XmppChatPrefs(Context mContext) {
        this.mActivity = mContext;
    }

    public void saveMessageToPrefs(String message, String from, String time,String key,String type) {
        // An empty or whitespace-only stored value counts as no history and is replaced by a fresh
        // object.
        if(MyPrefs.getString(mActivity, key,"").trim().length()>0) {
            try {
                // A stored string that is not valid JSON or lacks message_array makes the append
                // silently do nothing.
                JSONObject messagePrefsObject = new JSONObject(MyPrefs.getString(mActivity,key,""));
                {
                    JSONArray messageArray = messagePrefsObject.getJSONArray("message_array");
                    JSONObject messageObject = new JSONObject();
                    messageObject.put("message", message);
                    messageObject.put("from", from);
                    messageObject.put("time", time);
                    if (type != null)
                        messageObject.put("type", type);

                    // The array belongs to the parsed object, so serialising messagePrefsObject
                    // includes the new entry and keeps new_msg_count unchanged.
                    messageArray.put(messageObject);
                    String arrayString = messagePrefsObject.toString();
                    MyPrefs.putString(mActivity, key, arrayString);
                }
            } catch (Exception e) {

            }

        } else {
            try {
                JSONObject object = new JSONObject();
                JSONArray messageArray = new JSONArray();
                JSONObject messageObject = new JSONObject();
                messageObject.put("message",message);
                messageObject.put("from",from);
                messageObject.put("time",time);
                messageObject.put("type",type);
                messageArray.put(messageObject);
                object.put("message_array",messageArray);
                JSONObject msgCountObject = new JSONObject();
                // New histories start at 0 unread; saving never changes the count, which only
                // moves through incrementNewMessageSize and clearNewMessages.
                msgCountObject.put("count",0);
                object.put("new_msg_count",msgCountObject);
                String objectString = object.toString();
                MyPrefs.putString(mActivity,key,objectString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the entries in append order, oldest first. Returns null when nothing is stored or
     * parsing fails; a stored but empty array gives an empty list.
     */
    public ArrayList<JSONObject> getArrayListOfMessages(String key) {
        ArrayList<JSONObject> arrayListMessage = new ArrayList<>();
        if(MyPrefs.getString(mActivity,key,"").trim().length()>0) {
            try {
                JSONObject jsonObject = new JSONObject(MyPrefs.getString(mActivity,key,""));
                JSONArray jsonArray = jsonObject.getJSONArray("message_array");
                for(int j=0;j<jsonArray.length();j++) {
                    arrayListMessage.add(jsonArray.getJSONObject(j));
                }
                return arrayListMessage;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * getString turns the stored number into text, which parseInt converts back; for example a
     * stored count of 3 returns 3, and any failure falls through to 0.
     */
    public int getNewMessageSize(String key) {
        int count = 0;
        if(MyPrefs.getString(mActivity,key,"").trim().length()>0) {
            try {
                JSONObject object = new JSONObject(MyPrefs.getString(mActivity,key,""));
                String countStr = object.getJSONObject("new_msg_count").getString("count");
                return Integer.parseInt(countStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Example: a stored count of 2 becomes 3 and the whole object is written back; with nothing
     * stored no count is created.
     */
    public void incrementNewMessageSize(String key) {
        if(MyPrefs.getString(mActivity,key,"").trim().length()>0) {
            try {
                JSONObject object = new JSONObject(MyPrefs.getString(mActivity,key,""));
                String countStr = object.getJSONObject("new_msg_count").getString("count");
                int count = Integer.parseInt(countStr);
                count += 1;
                object.getJSONObject("new_msg_count").put("count", count);
                String objectString = object.toString();
                MyPrefs.putString(mActivity,key,objectString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the count to 0 and leaves message_array as it was.
     */
    public void clearNewMessages(String key) {
        if(MyPrefs.getString(mActivity,key,"").trim().length()>0) {
            try {
                JSONObject object = new JSONObject(MyPrefs.getString(mActivity,key,""));
                object.getJSONObject("new_msg_count").put("count", 0);
                String objectString = object.toString();
                MyPrefs.putString(mActivity,key,objectString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans from the end, so the newest entry whose type equals MESSAGE_TYPE_CHAT, ignoring case,
     * is returned, and entries of other types are skipped. An entry without a type field makes
     * getString throw, which ends the search with null.
     */
    public JSONObject getLastMessage(String key) {
        if(MyPrefs.getString(mActivity,key,"").trim().length()>0) {
            try {
                JSONObject jsonObject = new JSONObject(MyPrefs.getString(mActivity,key,""));
                JSONArray jsonArray = jsonObject.getJSONArray("message_array");
                // newest chat message first
                for(int j=jsonArray.length()-1;j>=0;j--) {
                    JSONObject message = jsonArray.getJSONObject(j);
                    if(message.getString("type").equalsIgnoreCase("MESSAGE_TYPE_CHAT")) {
                        return message;
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
