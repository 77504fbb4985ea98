/*
 * Feeds data maps straight into FirebaseMessageReceivingService.onMessageReceived and reads back
 * what the shadow NotificationManager has posted. The count returned after each message is the
 * running total for the test, not that message's own. signIn sets pref_registered, which decides
 * whether anything is posted at all.
 */
package com.welronor.drrajuvyas;

import static com.welronor.drrajuvyas.HomeTestSupport.PHONE;
import static com.welronor.drrajuvyas.HomeTestSupport.context;
import static com.welronor.drrajuvyas.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.arch.persistence.room.Room;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.appointment_module.AppDatabase;
import com.welronor.appointment_module.Visit;
import com.welronor.drrajuvyas.service.FirebaseMessageReceivingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages become notifications by message_code. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Pairs the arguments as key, then value. An odd count throws on the last key, because it has
     * no value.
     */
    private static Map<String, String> message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Each call sets up a fresh service. The returned list holds every notification posted so far
     * in the test, not only this message's.
     */
    private static List<Notification> receive(Map<String, String> data) {
        FirebaseMessageReceivingService service = Robolectric.setupService(FirebaseMessageReceivingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * String.valueOf turns a missing text into "null" instead of throwing.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachMessageCodeBecomesItsNotificationAndAVisitIsStored() {
        signIn(PHONE);
        receive(message("message_code", "200", "doctor_name", "Sample Doctor", "doctor_number", "5550100100", "data", "{}"));
        receive(message("message_code", "300", "doctor_name", "Sample Doctor", "doctor_number", "5550100100", "data", "{}"));
        receive(message("message_code", "1000", "message", "Please bring your reports"));
        receive(message("message_code", "2000", "message", "How was your visit?", "visit_id", "41", "visit_date", "2026-12-16",
                "visit_time", "10:30", "doctor_name", "Sample Doctor", "recommendation_message", "Rest for two days"));
        List<Notification> posted = receive(message("message_code", "700", "title", "Eat well in winter",
                "image_url", "https://content-api.example/img/winter.png", "content_id", "12", "creation_date", "2026-12-01"));

        // Each of the five messages above leaves its own notification.
        assertEquals(5, posted.size());
        // One "text|title" line per notification, so the contains checks below do not depend on
        // posting order; the whole string is the failure message.
        StringBuilder all = new StringBuilder();
        for (Notification n : posted) {
            all.append(text(n)).append('|').append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('\n');
        }
        String texts = all.toString();
        assertTrue(texts, texts.contains("New Treatment added by Sample Doctor|New Message From " + AppConstants.HOSPITAL_NAME));
        // Ending the expected string at '|' leaves the title of these notifications unchecked.
        assertTrue(texts, texts.contains("New follow-up created, please check the app to view follow up|"));
        assertTrue(texts, texts.contains("Please bring your reports|"));
        assertTrue(texts, texts.contains("How was your visit?|"));
        // For the content message the notification text is the content_id and the title is the
        // content title.
        assertTrue(texts, texts.contains("12|Eat well in winter"));

        // Opens the appointment module's database by name. Main-thread queries are allowed because
        // the test reads it on the main thread.
        Visit visit = Room.databaseBuilder(context(), AppDatabase.class, "database-name").allowMainThreadQueries().build()
                .visitFeedbackDao().getLastVisit();
        // The last stored visit comes from the only message that carries visit fields.
        assertEquals("Sample Doctor", visit.getDoctor_name());
        assertEquals("Rest for two days", visit.getRecommendationMessage());
    }

    @Test
    public void unknownCodesAndMessagesBeforeRegistrationAreDropped() {
        signIn(PHONE);
        // Nothing was posted before in this test, so a total of 0 proves both codes were dropped.
        assertEquals(0, receive(message("message_code", "100", "message", "prescription")).size());
        assertEquals(0, receive(message("message_code", "4242", "message", "unknown")).size());

        // With registration cleared, a code that did post in the other test now leaves nothing.
        MyPrefs.putBoolean(context(), "pref_registered", false);
        assertEquals(0, receive(message("message_code", "1000", "message", "Please bring your reports")).size());
    }
}
