/*
 * Hands Smack Message stanzas directly to the XmppMessageListener singleton through
 * processMessage, with no connection, then reads what they left in XmppChatPrefs, in the
 * notification shadow and in local broadcasts. Constants.isChatActivityRunning picks the branch:
 * false, as reset leaves it, means the chat is closed, and true means it is open. setUp and
 * tearDown both reset the module's statics, so one test's listener or flag cannot reach the next
 * test in the same sandbox.
 */
package com.welronor.chat_module;

import static com.welronor.chat_module.ChatTestSupport.app;
import static com.welronor.chat_module.ChatTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** How XmppMessageListener turns the doctor's JSON bodies into stored messages, counts and notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    /**
     * Only the local part of the sender's JID; the stored list and the new-message counter are
     * both looked up by it.
     */
    private static final String DOCTOR = "5550100177";
    /**
     * A fixed instant, so each expected time string is formatted from the same value the body
     * carries.
     */
    private static final long AT = 1765447200000L;
    private final XmppChatPrefs prefs = new XmppChatPrefs(app());

    @Before
    public void setUp() {
        ChatTestSupport.reset();
        // The patient number, which receive() also uses as the local part of the recipient's JID.
        MyPrefs.putString(app(), "phone_id", "5550001234");
        MyPrefs.putBoolean(app(), "pref_registered", true);
    }

    @After
    public void tearDown() {
        ChatTestSupport.reset();
    }

    private static void receive(String body) {
        Message m = new Message("5550001234@chat-host.example", Message.Type.chat);
        // The sender carries a domain and a resource, yet the stored "from" equals DOCTOR alone,
        // so the listener reduces the JID to its local part.
        m.setFrom(DOCTOR + "@chat.example/phone");
        m.setBody(body);
        // The first argument is null, so every path tested here must work from the Message alone.
        XmppMessageListener.getInstance().processMessage(null, m);
        // Runs the main-looper tasks the listener queued, such as broadcasts, so they are done
        // before any assertion.
        idle();
    }

    /**
     * A text body: the timestamp goes in as a string and the sender's name comes from doc_name.
     */
    private static String text(String text) throws Exception {
        return new JSONObject().put("message_body", text).put("timestamp", String.valueOf(AT))
                .put("doc_name", "Dr Meera Vyas").toString();
    }

    private static String file(String url) throws Exception {
        // An attachment body: its timestamp is a number, not a string, and it has no doc_name, so
        // the listener has to accept both forms.
        return new JSONObject().put("data_url", url).put("timestamp", AT).put("data_size", "2500000").toString();
    }

    @Test
    public void closedChatStoresCountsAndNotifiesEachBodyWithATapThatOpensTheSender() throws Exception {
        // While pref_registered is false the body is dropped; not even an empty list is stored.
        MyPrefs.putBoolean(app(), "pref_registered", false);
        receive(text("before registering"));
        assertNull(prefs.getArrayListOfMessages(DOCTOR));

        MyPrefs.putBoolean(app(), "pref_registered", true);
        receive(text("Bring your old reports"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification from a closed chat is posted under this one id, so the attachment
        // below replaces the text's notification.
        Notification n = shadowOf(nm).getNotification(73833);
        assertEquals("New Message from Dr Meera Vyas", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bring your old reports", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the intent held in the PendingIntent that a tap fires.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(XmppChatActivity1.class.getName(), tap.getComponent().getClassName());
        assertEquals(DOCTOR, tap.getStringExtra("DOCTOR_NO"));
        assertEquals("Dr Meera Vyas", tap.getStringExtra("DOCTOR_NAME"));

        receive(file("https://portal.example/mcenter/files/9/ecg.pdf"));
        n = shadowOf(nm).getNotification(73833);
        // The attachment title is fixed text; this body carries no doc_name to put in it.
        assertEquals("New Attachment from doctor", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DOCTOR, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("DOCTOR_NO"));

        List<JSONObject> stored = prefs.getArrayListOfMessages(DOCTOR);
        assertEquals(2, stored.size());
        assertEquals("Bring your old reports", stored.get(0).getString("message"));
        assertEquals(DOCTOR, stored.get(0).getString("from"));
        // The stored time uses the dd/MM/yyyy HH:mm pattern in the default zone; the expectation
        // is built the same way, so it holds in any zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(AT)), stored.get(0).getString("time"));
        // An attachment is stored with its whole JSON body as the message string, so it is parsed
        // again to read the URL.
        assertEquals("https://portal.example/mcenter/files/9/ecg.pdf",
                new JSONObject(stored.get(1).getString("message")).getString("data_url"));
        // Both bodies count as new: one text plus one file gives 2.
        assertEquals(2, prefs.getNewMessageSize(DOCTOR));
    }

    @Test
    public void openChatGetsEachBodyAsABroadcastAndNothingCountsAsNew() throws Exception {
        List<Intent> broadcasts = new ArrayList<>();
        // Listens for the local "NEW MESSAGE" action, which is how the open chat screen is fed.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("NEW MESSAGE"));
        // Marks the chat screen as open; tearDown's reset clears the flag again.
        Constants.isChatActivityRunning = true;

        receive(text("How is the cough?"));
        receive(file("https://portal.example/mcenter/files/3/rash.png"));
        receive(file("https://portal.example/mcenter/files/4/ecg.pdf"));

        // One broadcast per body: one text and two files give 3.
        assertEquals(3, broadcasts.size());
        assertEquals("How is the cough?", broadcasts.get(0).getStringExtra("MESSAGE"));
        assertEquals(DOCTOR, broadcasts.get(0).getStringExtra("SENDER"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(AT)), broadcasts.get(0).getStringExtra("TIMESTAMP"));
        // The two file bodies differ only in their URL's extension, so .png gives
        // MESSAGE_TYPE_IMAGE and .pdf gives MESSAGE_TYPE_PDF.
        assertEquals("MESSAGE_TYPE_IMAGE", broadcasts.get(1).getStringExtra("ATTACHMENT_TYPE"));
        assertEquals("2500000", broadcasts.get(1).getStringExtra("ATTACHMENT_SIZE"));
        assertEquals("MESSAGE_TYPE_PDF", broadcasts.get(2).getStringExtra("ATTACHMENT_TYPE"));
        assertEquals(3, prefs.getArrayListOfMessages(DOCTOR).size());
        // With the chat open, every message is stored but none is counted as new.
        assertEquals(0, prefs.getNewMessageSize(DOCTOR));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
