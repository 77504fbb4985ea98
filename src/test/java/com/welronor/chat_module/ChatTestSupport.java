package com.welronor.chat_module;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Drives the chat as the app joins it, against prosody (stubs/xmpp/start.sh) and the backend
 * stand-in, and plays the doctor's side as another XMPP client.
 */
final class ChatTestSupport {
    /** The doctor's XMPP account, as stubs/data/chat.json creates it. */
    static final String DOCTOR = "5550100100", DOCTOR_NAME = "Sample Doctor", DOCTOR_PASSWORD = "doctor-pass";
    private static final AtomicInteger SEQ = new AtomicInteger();

    private ChatTestSupport() {
    }

    /** A patient number no earlier run has registered on prosody. */
    static String newPatient() {
        return "59" + (System.currentTimeMillis() % 100000000L) + SEQ.incrementAndGet();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static XmppChatDelegate delegate() {
        return XmppChatDelegate.getInstance("SampleDoctor", "1");
    }

    /** State the module keeps in statics between tests of one sandbox. */
    static void reset() {
        XmppMessageListener.listener = null;
        Constants.isChatActivityRunning = false;
        if (XmppMessagingReceivingService.xmppConnection != null) delegate().stopXmppChat(app());
    }

    /** The prefs a login leaves, and the XMPP host's address as the splash screen looks it up. */
    static void signIn(String phone) throws InterruptedException {
        MyPrefs.putString(app(), "phone_id", phone);
        MyPrefs.putString(app(), "auth_token", "token-" + phone);
        MyPrefs.putBoolean(app(), "pref_registered", true);
        delegate().retrieveDnsIpAddress();
        waitFor(() -> !MyPrefs.getString(app(), "IP_XMPP", "").isEmpty());
    }

    /** The intent of the first service of that class started so far, or null. */
    static Intent started(Class<?> service) {
        for (Intent i : shadowOf(app()).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** After login: registers the patient, then runs the service it starts until it is logged in. */
    static void registerAndConnect() throws InterruptedException {
        shadowOf(app()).clearStartedServices();
        delegate().registerUser(app());
        waitFor(() -> started(XmppMessagingReceivingService.class) != null);
        Robolectric.buildService(XmppMessagingReceivingService.class, started(XmppMessagingReceivingService.class))
                .create().startCommand(0, 1);
        waitFor(() -> XmppMessagingReceivingService.xmppConnection != null
                && XmppMessagingReceivingService.xmppConnection.isAuthenticated());
    }

    /** The chat screen as openChatWithDoctor starts it from a host screen. */
    static XmppChatActivity1 openChat() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        delegate().openChatWithDoctor(DOCTOR, DOCTOR_NAME, host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        XmppChatActivity1 chat = Robolectric.buildActivity(XmppChatActivity1.class, next).setup().get();
        idle();
        return chat;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Network and XMPP run on other threads: idle the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The doctor's app: logged in as DOCTOR@chat.example, answering receipt requests. */
    static final class Doctor implements AutoCloseable {
        final XMPPTCPConnection connection;
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

        Doctor() throws Exception {
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setServiceName("chat.example").setHost("127.0.0.1").setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    // stub.crt doesn't name chat.example; its chain is still checked
                    .setHostnameVerifier((host, session) -> true)
                    .setUsernameAndPassword(DOCTOR, DOCTOR_PASSWORD)
                    .setResource("doctor" + SEQ.incrementAndGet())
                    .build());
            DeliveryReceiptManager.getInstanceFor(connection)
                    .setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
            connection.addAsyncStanzaListener(s -> {
                if (((Message) s).getBody() != null) received.add((Message) s);
            }, StanzaTypeFilter.MESSAGE);
            connection.connect();
            // the stand-in creates the account when it starts
            for (int i = 0; ; i++) {
                try {
                    connection.login();
                    break;
                } catch (Exception notYet) {
                    if (i == 100) throw notYet;
                    Thread.sleep(100);
                }
            }
        }

        Message next() throws InterruptedException {
            waitFor(() -> !received.isEmpty());
            return received.poll();
        }

        /** A text as the doctor's app sends it: a JSON body, and the copy for the relay account. */
        void sendText(String patient, String text) throws Exception {
            send(patient, new JSONObject().put("message_body", text)
                    .put("timestamp", String.valueOf(System.currentTimeMillis())).put("doc_name", DOCTOR_NAME), text);
        }

        /** A shared file, named by its URL on the file share. */
        void sendAttachment(String patient, String url, long size) throws Exception {
            JSONObject body = new JSONObject().put("data_url", url).put("doc_name", DOCTOR_NAME)
                    .put("timestamp", String.valueOf(System.currentTimeMillis())).put("data_size", String.valueOf(size));
            send(patient, body, body.toString());
        }

        private void send(String patient, JSONObject body, String relayed) throws Exception {
            Message m = new Message(patient + "@chat-host.example", Message.Type.chat);
            m.setBody(body.toString());
            connection.sendStanza(m);
            Message copy = new Message("relay@chat.example", Message.Type.chat);
            copy.setBody(relayed + "#--**--#" + patient + "@chat-host.example,doctor,"
                    + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
            connection.sendStanza(copy);
        }

        @Override
        public void close() {
            connection.disconnect();
        }
    }
}
