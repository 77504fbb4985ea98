package com.welronor.chat_module;

import static com.welronor.chat_module.ChatTestSupport.DOCTOR;
import static com.welronor.chat_module.ChatTestSupport.DOCTOR_NAME;
import static com.welronor.chat_module.ChatTestSupport.app;
import static com.welronor.chat_module.ChatTestSupport.delegate;
import static com.welronor.chat_module.ChatTestSupport.idle;
import static com.welronor.chat_module.ChatTestSupport.newPatient;
import static com.welronor.chat_module.ChatTestSupport.openChat;
import static com.welronor.chat_module.ChatTestSupport.registerAndConnect;
import static com.welronor.chat_module.ChatTestSupport.signIn;
import static com.welronor.chat_module.ChatTestSupport.started;
import static com.welronor.chat_module.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.welronor.chat_module.ChatTestSupport.Doctor;
import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;
import com.welronor.doctor_departments_module.AllDoctors.RequestManager;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.AllDoctors.ResponseCallBack;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The jobs of the chat module's own classes, entered the way the app enters them, against
 * prosody and the backend stand-in; the doctor is another XMPP client (ChatTestSupport.Doctor).
 */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {
    /**
     * JUnit builds a new instance for each test, so each test registers its own patient on the
     * server.
     */
    private final String me = newPatient();

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.reset();
        signIn(me);
    }

    @After
    public void tearDown() {
        ChatTestSupport.reset();
    }

    @Test
    public void registeredAfterLoginTheServiceStaysConnectedUntilLogout() throws Exception {
        registerAndConnect();
        // The first connection is kept so that the reconnect can be told apart from it.
        XMPPTCPConnection first = XmppMessagingReceivingService.xmppConnection;
        // getUser returns the full JID, resource included; splitting on "/" leaves the bare JID.
        assertEquals(me + "@chat-host.example", first.getUser().split("/")[0]);
        // Registering also starts the sync service alongside the receiving one.
        assertNotNull(started(MessagesSyncService.class));

        // a connection that closes while registered is restarted through the job queue
        first.disconnect();
        idle();
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The scheduler shadow only records the job; the pending job with id 1 must name the
        // receiving service.
        assertEquals(XmppMessagingReceivingService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        // Since no job actually runs, the test builds the service itself and calls onHandleWork
        // with an empty intent, as the scheduler would.
        XmppMessagingReceivingService service = Robolectric.buildService(XmppMessagingReceivingService.class).create().get();
        assertNotNull(service.onBind(new Intent()));
        service.onHandleWork(new Intent());
        // Waits for a connection that is not the first one and has authenticated.
        waitFor(() -> XmppMessagingReceivingService.xmppConnection != first
                && XmppMessagingReceivingService.xmppConnection.isAuthenticated());
        XMPPTCPConnection connection = XmppMessagingReceivingService.xmppConnection;

        // logout (Utility.logoutTasks) clears the prefs, then stops the chat
        MyPrefs.clear(app());
        delegate().stopXmppChat(app());
        // Stopping clears the static connection, closes the old connection and records the service
        // as stopped.
        assertNull(XmppMessagingReceivingService.xmppConnection);
        assertFalse(connection.isConnected());
        assertEquals(XmppMessagingReceivingService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void textReachesTheDoctorAndTheDoctorsReplyShowsInTheOpenChat() throws Exception {
        registerAndConnect();
        try (Doctor doctor = new Doctor()) {
            XmppChatActivity1 chat = openChat();
            // The toolbar title is the doctor's name that openChatWithDoctor was given.
            assertEquals(DOCTOR_NAME, ((Toolbar) chat.findViewById(R.id.toolbar_message)).getTitle());

            ((EditText) chat.findViewById(R.id.et_message)).setText("I have a fever since Monday");
            chat.findViewById(R.id.img_btn_send).performClick();
            // next waits as long as waitFor allows, at most 300 rounds of 50 ms, or about 15
            // seconds, and then fails.
            Message sent = doctor.next();
            assertEquals(me + "@chat-host.example", sent.getFrom().split("/")[0]);
            // The patient's text goes out as plain text, unlike the doctor's JSON bodies.
            assertEquals("I have a fever since Monday", sent.getBody());
            assertNotNull(sent.getExtension("data-time", "urn:xmpp:data_time"));
            // A text asks for no delivery receipt; the attachment test below shows one that does.
            assertNull(DeliveryReceiptRequest.from(sent));

            doctor.sendText(me, "Drink water and rest");
            RecyclerView list = chat.findViewById(R.id.listview_message);
            // Two rows: the patient's own message and then the doctor's reply.
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals("Drink water and rest", rowText(list, 1, R.id.tv_message));
            // Both directions are stored under the doctor's number.
            assertEquals(2, new XmppChatPrefs(app()).getArrayListOfMessages(DOCTOR).size());
        }
    }

    @Test
    public void messageWhileTheChatIsClosedIsStoredAndNotifiedAndTheTapOpensThatDoctor() throws Exception {
        registerAndConnect();
        try (Doctor doctor = new Doctor()) {
            // The doctor disconnects right after sending; the app's own connection still receives
            // the message.
            doctor.sendText(me, "Your blood report is normal");
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New Message from " + DOCTOR_NAME, n.extras.getString(Notification.EXTRA_TITLE));
        // Receiving with the chat closed adds 1 to the doctor's new-message count.
        assertEquals(1, new XmppChatPrefs(app()).getNewMessageSize(DOCTOR));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Builds the chat from the intent the notification's tap would fire.
        XmppChatActivity1 chat = Robolectric.buildActivity(XmppChatActivity1.class, tap).setup().get();
        assertEquals(DOCTOR_NAME, ((Toolbar) chat.findViewById(R.id.toolbar_message)).getTitle());
        RecyclerView list = chat.findViewById(R.id.listview_message);
        // The adapter may still be null until the stored messages are loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Your blood report is normal", rowText(list, 0, R.id.tv_message));
        // Opening the chat resets that doctor's new-message count to 0.
        assertEquals(0, new XmppChatPrefs(app()).getNewMessageSize(DOCTOR));
    }

    @Test
    public void messageMissedWhileLoggedOutIsStoredOnceAtTheNextLoginAndReadOnesAreNotNew() throws Exception {
        registerAndConnect();
        MyPrefs.clear(app());
        // The same logout order as above: prefs cleared first, then the chat stopped.
        delegate().stopXmppChat(app());
        idle();
        XmppChatPrefs prefs = new XmppChatPrefs(app());
        MessagesSyncService sync;
        try (Doctor doctor = new Doctor()) {
            // Sent while the patient has no connection at all.
            doctor.sendText(me, "Please come tomorrow at 10");
            // the next login: its prefs, then startXmppChat's sync and message service
            signIn(me);
            // Clearing the record lets started() find the services that this start launches, not
            // earlier ones.
            shadowOf(app()).clearStartedServices();
            delegate().startXmppChat(app());
            sync = Robolectric.buildService(MessagesSyncService.class, started(MessagesSyncService.class)).create().get();
            waitFor(() -> {
                // Each onHandleIntent call is one sync pass, so it is repeated until the held
                // message shows up in the prefs.
                sync.onHandleIntent(started(MessagesSyncService.class));
                return prefs.getArrayListOfMessages(DOCTOR) != null;
            });
            // Only after the sync does the receiving service connect again.
            Robolectric.buildService(XmppMessagingReceivingService.class, started(XmppMessagingReceivingService.class))
                    .create().startCommand(0, 1);
            waitFor(() -> XmppMessagingReceivingService.xmppConnection != null
                    && XmppMessagingReceivingService.xmppConnection.isAuthenticated());
            // a message after the login arrives behind anything the server still held
            doctor.sendText(me, "The clinic opens at 9");
            // getLastMessage is polled until the second text has been stored behind the first.
            waitFor(() -> "The clinic opens at 9".equals(prefs.getLastMessage(DOCTOR).optString("message")));
        }
        // Two, not three: the held message is not stored a second time when the new connection
        // also brings it.
        assertEquals(2, prefs.getArrayListOfMessages(DOCTOR).size());
        assertEquals(2, prefs.getNewMessageSize(DOCTOR));
        JSONObject stored = prefs.getArrayListOfMessages(DOCTOR).get(0);
        assertEquals("Please come tomorrow at 10", stored.getString("message"));
        assertEquals(DOCTOR, stored.getString("from"));
        assertEquals(ChatConstants.MESSAGE_TYPE_CHAT, stored.getString("type"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The sync's summary notification is posted under its own id, separate from the one used
        // for each live message.
        waitFor(() -> shadowOf(nm).getNotification(354636) != null);
        Notification n = shadowOf(nm).getNotification(354636);
        assertEquals("You have new messages", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("300", n.getChannelId());
        // The notification's channel must have been created on the manager, not only named.
        assertNotNull(nm.getNotificationChannel("300"));
        assertEquals(DOCTOR, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("DOCTOR_NO"));

        // leaving the chat tells the backend the doctor's messages were read
        ActivityController<XmppChatActivity1> chat = Robolectric.buildActivity(XmppChatActivity1.class,
                new Intent().putExtra("DOCTOR_NO", DOCTOR).putExtra("DOCTOR_NAME", DOCTOR_NAME));
        // Pausing the chat screen is what sends the read report.
        chat.setup().pause();
        waitFor(() -> {
            // Before each sync pass, the pref stored under the doctor's number is set to an empty
            // string; the passes repeat until the new-message count drops to zero.
            MyPrefs.putString(app(), DOCTOR, "");
            sync.onHandleIntent(started(MessagesSyncService.class));
            return prefs.getNewMessageSize(DOCTOR) == 0;
        });
        // Marking the messages read lowers only the count; both messages stay stored.
        assertEquals(2, prefs.getArrayListOfMessages(DOCTOR).size());
    }

    @Test
    public void pickedPdfIsUploadedSentToTheDoctorReceiptedAndOpens() throws Exception {
        // Granting these up front keeps runtime permission prompts out of the picking path.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pdf = new File(Environment.getExternalStorageDirectory(), "fever_scan.pdf");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Nineteen characters at one byte each in ISO-8859-1 make a 19-byte file, which is the
            // data_size expected below.
            out.write("%PDF-1.4 fever scan".getBytes(StandardCharsets.ISO_8859_1));
        }
        registerAndConnect();
        try (Doctor doctor = new Doctor()) {
            XmppChatActivity1 chat = openChat();
            chat.findViewById(R.id.img_attachment).performClick();
            idle();
            // The attachment dialog is the latest dialog shown; its PDF option opens the file
            // picker.
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_pdf).performClick();
            Intent picker = shadowOf(chat).getNextStartedActivity();
            assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
            // Returns the file path under the picker's result_file_path key.
            shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra("result_file_path", pdf.getAbsolutePath()));

            Message sent = doctor.next();
            // An attachment goes out as a normal-type message, where a text goes out as chat.
            assertEquals(Message.Type.normal, sent.getType());
            JSONObject body = new JSONObject(sent.getBody());
            assertEquals(DOCTOR_NAME, body.getString("doc_name"));
            assertEquals("19", body.getString("data_size"));
            assertTrue(body.getString("data_url"), body.getString("data_url").startsWith("https://portal.example/"));
            // Unlike a text, the attachment asks for a receipt; the Doctor client answers every
            // request.
            assertNotNull(DeliveryReceiptRequest.from(sent));
            // The "DELIVERY" toast appears once that receipt has come back to the app.
            waitFor(() -> ShadowToast.showedToast("DELIVERY"));
            assertTrue(ShadowToast.showedToast("UPLOAD SUCCESSFUL"));

            // the own PDF bubble downloads the shared file and hands it to a PDF viewer
            registerPdfViewer();
            RecyclerView list = chat.findViewById(R.id.listview_message);
            assertEquals("fever_scan.pdf", rowText(list, 0, R.id.tv_name));
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The download runs off the main thread, so the test waits until a start has been
            // recorded.
            waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
            Intent view = shadowOf(chat).getNextStartedActivity();
            assertEquals("application/pdf", view.getType());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The provider authority ends in the app name that was given to
            // XmppChatDelegate.getInstance.
            assertEquals("com.telrerio.modules.provider.SampleDoctor", view.getData().getAuthority());
            // as the viewer would find it through the provider: the downloaded copy of the upload
            try (Cursor c = chat.getContentResolver().query(view.getData(), null, null, null, null)) {
                assertTrue(c.moveToFirst());
                // The provider reports 19 bytes, the length written before the upload, so the
                // downloaded copy matches it.
                assertEquals(19, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }

    @Test
    public void imageTheDoctorSharesOpensInTheViewer() throws Exception {
        registerAndConnect();
        // the doctor's app shares a file through the same file share
        byte[] png = android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
        // file_info names the doctor as sender and the patient as receiver; the file part carries
        // the name the chat row shows.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file_info", "{\"from_user\":\"" + DOCTOR + "\",\"to_user\":\"" + me + "\"}")
                .addFormDataPart("file", "rash.png", RequestBody.create(MediaType.parse("image/png"), png)).build();
        // A synchronous upload through the app's shared OkHttp client; the file_path in the
        // response is the URL the doctor then sends.
        String url = new JSONObject(OkhttpClientManager.getClient().newCall(new Request.Builder()
                .url("https://portal.example/mcenter/upload/fileShare").post(form).build()).execute().body().string())
                .getString("file_path");
        try (Doctor doctor = new Doctor()) {
            XmppChatActivity1 chat = openChat();
            doctor.sendAttachment(me, url, png.length);
            RecyclerView list = chat.findViewById(R.id.listview_message);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            assertEquals("rash.png", rowText(list, 0, R.id.tv_name));
            // Tapping an image row puts the image viewer fragment into the placeholder container.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            Fragment viewer = chat.getSupportFragmentManager().findFragmentById(R.id.placeholder);
            assertTrue(viewer instanceof FragmentReportImageViewer);
            // The image loads asynchronously, so the test waits until the ImageView has a
            // drawable.
            waitFor(() -> ((ImageView) viewer.getView().findViewById(R.id.image_report)).getDrawable() != null);
            assertEquals(View.GONE, viewer.getView().findViewById(R.id.progressBar).getVisibility());
            viewer.getView().findViewById(R.id.back_button).performClick();
            idle();
            // The back button removes the viewer from the placeholder.
            assertNull(chat.getSupportFragmentManager().findFragmentById(R.id.placeholder));
        }
    }

    @Test
    public void recentChatsListTheLinkedDoctorsWithMessagesAndTheFabAsksTheHost() throws Exception {
        // the patient linked with two doctors, as the doctor module links them
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1");
        for (String doctor : new String[] {DOCTOR, "5550100199"}) {
            AtomicReference<Object> linked = new AtomicReference<>();
            RequestManager.getInstance().linkWithDoctor(doctor, new ResponseCallBack() {
                @Override
                public void onSuccess(Object result) {
                    linked.set("SUCCESS");
                }

                @Override
                public void onFailure(Object error) {
                    // A failure is kept with its error, so a failed assertion shows why the link
                    // failed.
                    linked.set("failed: " + error);
                }
            });
            waitFor(() -> linked.get() != null);
            assertEquals("SUCCESS", linked.get());
        }
        registerAndConnect();
        try (Doctor doctor = new Doctor()) {
            // Only the first doctor sends anything; the second is linked but has no messages.
            doctor.sendText(me, "See you on Friday");
        }
        waitFor(() -> new XmppChatPrefs(app()).getNewMessageSize(DOCTOR) == 1);
        // The stored time has the form date, space, time; the recent-chats row shows only the date
        // part.
        String time = new XmppChatPrefs(app()).getArrayListOfMessages(DOCTOR).get(0).getString("time");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Context> asked = new ArrayList<>();
        // asked::add collects each Context handed to the host when the FAB asks it for a new chat.
        delegate().openRecentChatsActivity(host, asked::add);
        RecentChatsActivity recent = Robolectric.buildActivity(RecentChatsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = recent.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // Only one row, because a linked doctor without messages is not listed.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row prefixes the doctor's name with "Dr. ".
        assertEquals("Dr. " + DOCTOR_NAME, rowText(list, 0, R.id.tv_patient_name));
        assertEquals("See you on Friday", rowText(list, 0, R.id.tv_message));
        assertEquals(time.split(" ")[0], rowText(list, 0, R.id.tv_time));
        assertEquals("1", rowText(list, 0, R.id.tv_message_count));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(recent).getNextStartedActivity();
        assertEquals(XmppChatActivity1.class.getName(), open.getComponent().getClassName());
        assertEquals(DOCTOR, open.getStringExtra("DOCTOR_NO"));
        recent.findViewById(R.id.fab_new_chat).performClick();
        assertEquals(1, asked.size());
        // The FAB asks the host exactly once, and passes the recent-chats screen itself as the
        // Context.
        assertSame(recent, asked.get(0));
    }

    /**
     * The row must already be laid out, which is why callers wait first; otherwise
     * findViewHolderForAdapterPosition returns null.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void registerPdfViewer() {
        // Registers a viewer activity with the package manager shadow, filtering ACTION_VIEW in
        // the default category for application/pdf.
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewerActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception; if it is ever thrown, the test fails
            // instead of going on.
            throw new AssertionError(e);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
