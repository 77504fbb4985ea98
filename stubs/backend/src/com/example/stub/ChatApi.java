package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * The backend stand-in's endpoints for the chat module. Chat messages go over XMPP (prosody,
 * stubs/xmpp); the apps send a copy of each to relay@chat.example, and a relay client here keeps
 * those copies, which messaging/get_patient_xmpp_messages answers from. Files shared in the chat
 * are uploaded here and served back. (Recent chats' patient_linkages is AppointmentApi's.) The clinic's XMPP accounts (relay, doctors) come from
 * stubs/data/chat.json and are created on prosody when the stand-in starts.
 */
final class ChatApi {
    /** Relayed chat messages, oldest first: user_type, from, to, body, creation_time, status. */
    static final List<JsonObject> MESSAGES = new ArrayList<>();
    /** Shared files by id. */
    private static final Map<Integer, ReportApi.Part> FILES = new LinkedHashMap<>();
    /** Status of a doctor's message the patient hasn't read; the rest are 1. */
    private static final int NEW = 2, READ = 1;

    static void register() {
        StubServer.on("POST", "chat-api.example", "/messaging/get_patient_xmpp_messages", ChatApi::messages);
        StubServer.on("POST", "portal.example", "/messaging/post/xmpp/status", ChatApi::read);
        StubServer.on("POST", "portal.example", "/mcenter/upload/fileShare", ChatApi::upload);
        StubServer.on("GET", "portal.example", "/mcenter/files/*", ChatApi::file);
        Thread relay = new Thread(ChatApi::relay, "chat-relay");
        relay.setDaemon(true);
        relay.start();
    }

    private static JsonObject result(String result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String local(String jid) {
        return jid.split("@")[0];
    }

    /** POST {patient_number}: every relayed message between the patient and a doctor. */
    private static synchronized void messages(StubServer.Call call) throws Exception {
        String patient = str(call.json(), "patient_number");
        if (patient.isEmpty()) {
            JsonObject out = result("FAILURE");
            out.addProperty("error_reason", "patient_number is required");
            call.ok(out);
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : MESSAGES) {
            String side = "doctor".equals(str(m, "user_type")) ? str(m, "to") : str(m, "from");
            if (local(side).equals(patient)) list.add(m.deepCopy());
        }
        JsonObject out = result("SUCCESS");
        out.add("messages", list);
        call.ok(out);
    }

    /** POST {patient_number, doctor_number, in_chat_window}: the doctor's messages are read. */
    private static synchronized void read(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String patient = str(body, "patient_number"), doctor = str(body, "doctor_number");
        for (JsonObject m : MESSAGES) {
            if ("doctor".equals(str(m, "user_type")) && local(str(m, "from")).equals(doctor)
                    && local(str(m, "to")).equals(patient)) {
                m.addProperty("status", READ);
            }
        }
        call.ok(result("SUCCESS"));
    }

    /** POST multipart/form-data: file_info (JSON) and file. The file is kept and served at file_path. */
    private static void upload(StubServer.Call call) throws Exception {
        Map<String, ReportApi.Part> form = ReportApi.multipart(call);
        ReportApi.Part file = form.get("file");
        if (file == null || file.filename == null || file.content.length == 0 || !form.containsKey("file_info")) {
            JsonObject out = result("FAILURE");
            out.addProperty("error_reason", "file and file_info are required");
            call.json(400, out);
            return;
        }
        int id;
        synchronized (ChatApi.class) {
            id = FILES.size() + 1;
            FILES.put(id, file);
        }
        JsonObject out = result("SUCCESS");
        out.addProperty("file_path", "https://portal.example/mcenter/files/" + id + "/"
                + URLEncoder.encode(file.filename, StandardCharsets.UTF_8).replace("+", "%20"));
        call.ok(out);
    }

    /** GET /mcenter/files/ID/NAME: a shared file. */
    private static void file(StubServer.Call call) throws Exception {
        ReportApi.Part file;
        try {
            synchronized (ChatApi.class) {
                file = FILES.get(Integer.parseInt(call.segmentAfter("/mcenter/files/")));
            }
        } catch (NumberFormatException e) {
            file = null;
        }
        if (file == null) {
            call.json(404, "{\"detail\":\"Not found\"}");
            return;
        }
        call.send(200, file.contentType == null ? "application/octet-stream" : file.contentType, file.content);
    }

    /**
     * Keeps a relayed copy: its body is the message, "#--**--#", then the receiver's JID, the
     * sender's type (patient or doctor) and the time, comma-separated.
     */
    static synchronized void keep(String from, String relayed) {
        int cut = relayed.lastIndexOf("#--**--#");
        if (cut < 0) return;
        String[] tail = relayed.substring(cut + 8).split(",", 3);
        if (tail.length < 3) return;
        JsonObject m = new JsonObject();
        m.addProperty("user_type", tail[1]);
        m.addProperty("from", from);
        m.addProperty("to", tail[0]);
        m.addProperty("body", relayed.substring(0, cut));
        m.addProperty("creation_time", tail[2]);
        m.addProperty("status", "doctor".equals(tail[1]) ? NEW : READ);
        MESSAGES.add(m);
    }

    private static XMPPTCPConnection connection(JsonObject data, String domain) {
        XMPPTCPConnectionConfiguration.Builder b = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(domain)
                .setHost(str(data, "xmpp_host"))
                .setPort(data.get("xmpp_port").getAsInt())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                // one resource per stand-in, so two test runs' relays don't replace each other
                .setResource("stub-" + ProcessHandle.current().pid())
                // stub.crt doesn't name chat.example; the chain is still checked against the trust store
                .setHostnameVerifier((host, session) -> true);
        return new XMPPTCPConnection(b.build());
    }

    /**
     * Creates the clinic's accounts on prosody, then stays logged in as the relay account and keeps
     * every copy it receives. Retries until prosody answers.
     */
    private static void relay() {
        JsonObject data = StubServer.data("chat.json").getAsJsonObject();
        boolean told = false;
        while (true) {
            try {
                JsonObject relay = null;
                for (JsonElement e : data.getAsJsonArray("accounts")) {
                    JsonObject a = e.getAsJsonObject();
                    if (relay == null) relay = a;
                    XMPPTCPConnection c = connection(data, str(a, "domain"));
                    c.connect();
                    try {
                        AccountManager.getInstance(c).createAccount(str(a, "username"), str(a, "password"));
                    } catch (XMPPException.XMPPErrorException exists) {
                        // made by an earlier start on the same prosody data
                    }
                    c.disconnect();
                }
                XMPPTCPConnection c = connection(data, str(relay, "domain"));
                c.addAsyncStanzaListener(stanza -> {
                    Message m = (Message) stanza;
                    if (m.getBody() != null) keep(m.getFrom().split("/")[0], m.getBody());
                }, StanzaTypeFilter.MESSAGE);
                c.connect();
                c.login(str(relay, "username"), str(relay, "password"));
                return;
            } catch (Exception e) {
                if (!told) System.err.println("stub backend: chat relay waits for prosody on "
                        + str(data, "xmpp_host") + ":" + data.get("xmpp_port") + " (stubs/xmpp/start.sh): " + e);
                told = true;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }
}
