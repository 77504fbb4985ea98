/*
 * Robolectric tests for dose reminders and the daily pass over treatments. Tasks are stored with
 * addTask, and the scheduling code is reached in one of three ways: by running
 * TaskButlerService.onHandleIntent directly, by firing the PendingIntents held by the shadowed
 * AlarmManager and NotificationManager, or by calling OnAlarmReceiver and OnDayReceiver.onReceive
 * by hand. After each send the test calls idle() so that queued main-looper work runs before it
 * asserts. Results are read back from TasksDataSource, the notification shadow, the treatment
 * history list and the test server.
 */
package com.telrerio.modules.treatmentmodule.data.service;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.addTask;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.app;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.at;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.idle;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.post;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.serverTreatment;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.ui.CurrentTreatments;
import com.telrerio.modules.treatmentmodule.ui.MyTreatmentsParent;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Re-reads the stored row by ID, so assertions see what the receivers wrote rather than the
     * Task object the test already holds.
     */
    private static Task task(Task t) {
        return TasksDataSource.getInstance(app()).getTask(t.getID());
    }

    /**
     * Builds the service through create() and calls onHandleIntent on the test thread instead of
     * going through startService. That way the alarm it sets can be checked right after this
     * returns.
     */
    private static void runButler() {
        Robolectric.buildService(TaskButlerService.class).create().get().onHandleIntent(new Intent());
    }

    @Test
    public void alarmPostsTheReminderAndTakenRecordsTheDose() throws Exception {
        logIn("5550170501");
        // Two doses of one treatment, a day apart; only the first should be armed.
        Task first = addTask("Vitamins", "Vitamin D", System.currentTimeMillis() + 60_000);
        Task second = addTask("Vitamins", "Vitamin D", first.getDateDue() + AlarmManager.INTERVAL_DAY);
        runButler();
        // getNextScheduledAlarm removes the alarm from the shadow's list. The peek that follows
        // returning null therefore shows that no second alarm was set for the later dose.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(first.getDateDue(), alarm.triggerAtTime);
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());   // one alarm per treatment

        // Sending the alarm's PendingIntent delivers it the way the system would. The notification
        // is then found under the task's ID, and the next alarm must be the second dose.
        alarm.operation.send();
        idle();
        Notification reminder = shadowOf(notifications()).getNotification(first.getID());
        assertEquals("Vitamins : Time For Medication", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Please take 1 tablet of Vitamin D", shadowOf(reminder).getBigText().toString());
        assertEquals(second.getDateDue(), shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);

        // Tapping it opens the treatment's calendar.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        CurrentTreatments opened = Robolectric.buildActivity(CurrentTreatments.class, tap).setup().get();
        idle();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof MyTreatmentsParent);
        // Opening the calendar from the notification stores the treatment name in prefs under
        // "treatment_name".
        assertEquals("Vitamins", MyPrefs.getString(app(), "treatment_name", ""));

        // actions[0] is the TAKEN button. Firing it must mark the dose completed and no longer
        // ongoing, and remove the notification posted under the task's ID.
        assertEquals("TAKEN", reminder.actions[0].title.toString());
        reminder.actions[0].actionIntent.send();
        idle();
        assertTrue(task(first).isCompleted());
        assertFalse(task(first).isOngoing());
        assertNull(shadowOf(notifications()).getNotification(first.getID()));
    }

    /** A reminder alarm carries no task type: it starts no service, so it must take no wake lock. */
    @Test
    public void aReminderAlarmLeavesTheDeviceAsleep() throws Exception {
        logIn("5550170506");
        Task task = addTask("Vitamins", "Vitamin D", System.currentTimeMillis() + 60_000);
        // lockStatic is read by reflection because the wake lock is a static field of
        // WakefulIntentService, shared by the whole process.
        Field lock = WakefulIntentService.class.getDeclaredField("lockStatic");
        lock.setAccessible(true);
        // The lock is one for the process; an earlier receiver's hold is not this alarm's.
        PowerManager.WakeLock earlier = (PowerManager.WakeLock) lock.get(null);
        // With any earlier hold released, a lock found held after onReceive can only come from
        // this call.
        if (earlier != null && earlier.isHeld()) earlier.release();

        // The intent carries a task ID and the "reminder_time" alarm extra but no task type. The
        // receiver is called directly, so nothing else runs between the release above and the
        // check below.
        new OnAlarmReceiver().onReceive(app(), new Intent(app(), OnAlarmReceiver.class)
                .putExtra("com.welronor.telrerio.TASK_ID", task.getID()).putExtra("com.heathapp.telrerio.TaskAlarm", "reminder_time"));
        PowerManager.WakeLock held = (PowerManager.WakeLock) lock.get(null);
        // A null field also passes, since then no lock exists to be held.
        assertTrue(held == null || !held.isHeld());
    }

    /** Missed stores the dose as not taken; each swipe snoozes 15 minutes, the fifth ends it. */
    @Test
    public void missedAndSnoozeOutcomes() throws Exception {
        logIn("5550170502");
        Task missed = addTask("Antibiotic", "Amoxicillin 250", System.currentTimeMillis() + 60_000);
        // The notification is posted directly rather than through an alarm, so the test knows
        // which task it belongs to.
        new NotificationHelper().sendBasicNotification(app(), missed);
        // actions[1] is the missed button. The dose must end not completed and not ongoing, and
        // its repeat type stays 0; in the loop below that field counts snoozes.
        shadowOf(notifications()).getNotification(missed.getID()).actions[1].actionIntent.send();
        idle();
        assertFalse(task(missed).isCompleted());
        assertFalse(task(missed).isOngoing());
        assertEquals(0, task(missed).getRepeatType());

        Task last = addTask("Eye drops", "Drops", System.currentTimeMillis() + 60_000);   // the treatment's only dose
        // Each pass re-posts the notification for the stored row and fires its deleteIntent, which
        // is the swipe. Repeat type must equal the swipe number, 1 to 5, and the due time must
        // move at least 15 minutes (900000 ms) past the moment just before the swipe.
        for (int swipe = 1; swipe <= 5; swipe++) {
            long before = System.currentTimeMillis();
            // The row is re-read each pass, so the notification carries the latest due time and
            // snooze count.
            new NotificationHelper().sendBasicNotification(app(), task(last));
            shadowOf(notifications()).getNotification(last.getID()).deleteIntent.send();
            idle();
            assertEquals(swipe, task(last).getRepeatType());
            assertTrue(task(last).getDateDue() >= before + 15 * 60_000);
            // Re-armed at the new time for the first four snoozes only.
            assertEquals(swipe < 5, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime == task(last).getDateDue());
        }
        // Both were their treatment's last dose: missed and snoozed out, they go to history.
        assertEquals(2, TreatmentHelperFunctions.getTreatmentsInHistory(app()).size());
        // History entries start with the treatment name and two underscores. The test expects the
        // missed treatment first and the snoozed-out one second.
        assertTrue(TreatmentHelperFunctions.getTreatmentsInHistory(app()).get(0).startsWith("Antibiotic__"));
        assertTrue(TreatmentHelperFunctions.getTreatmentsInHistory(app()).get(1).startsWith("Eye drops__"));
    }

    /** After a boot the butler service is started again and re-arms the next dose. */
    @Test
    public void bootStartsTheButler() throws Exception {
        logIn("5550170503");
        Task next = addTask("Thyroid", "Thyroxine", at(1, 7, 0));
        // The broadcast is limited to this package, so only its own boot receiver gets it. The
        // shadow records the service start instead of running it.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(TaskButlerService.class.getName(), started.getComponent().getClassName());
        // The recorded start is never run by Robolectric, so the butler is run by hand to re-arm
        // the next dose.
        runButler();
        assertEquals(next.getDateDue(), shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
    }

    /**
     * A forever medicine taken "4 times a day" (the builder's label) gets the next day's four
     * doses at the far end of its two-month window, and the server its new duration.
     */
    @Test
    public void dailyPassExtendsForeverMedicines() throws Exception {
        logIn("5550170505");
        // The treatment starts yesterday. It is formatted with the same convertLongToDate argument
        // used for start dates elsewhere in these tests.
        String start = HelperFunctions.convertLongToDate(at(-1, 0, 0), 4);
        // forever is true, dur is 61 and no slot has a time. The regimen label alone must produce
        // four doses a day.
        JSONObject medicine = new JSONObject().put("medicine_name", "Insulin").put("dose", "2").put("intake_type", "units")
                .put("m", "").put("a", "").put("e", "").put("regimen", "4 times a day").put("other", "").put("dur", "61")
                .put("forever", true).put("remarks", "Before Meal").put("start_date", start);
        String medicines = new JSONArray().put(medicine).toString();
        post("https://app.example/api/treatment", new JSONObject().put("name", "Diabetes").put("medication", medicines)
                .put("start_date", start).put("patient_id", "5550170505").put("target_phone_number", "5550170505"));
        // Besides the server copy, the medicine list is also stored in prefs under the treatment's
        // name.
        MyPrefs.putString(app(), "Diabetes", medicines);
        // A dose tonight gives the treatment a stored task before the daily pass runs.
        addTask("Diabetes", "Insulin", at(0, 22, 0));

        new OnDayReceiver().onReceive(app(), new Intent());
        // The expected day is the start date plus two calendar months; for example, a start on the
        // 10th gives the 10th two months later. Dates are compared as day strings, so the doses'
        // times of day do not matter and all four on that day are counted.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(at(-1, 0, 0));
        day.add(java.util.Calendar.MONTH, 2);
        int added = 0;
        for (Task t : com.telrerio.modules.treatmentmodule.TreatTestSupport.tasks("Diabetes")) {
            if (HelperFunctions.getDateFromMilliseconds(t.getDateDue()).equals(HelperFunctions.getDateFromMilliseconds(day.getTimeInMillis()))) {
                added++;
                // Each added dose joins dose and intake type into "2 units".
                assertEquals("2 units", t.getgID());
            }
        }
        assertEquals(4, added);
        // The server update runs in the background. The test only requires that dur is no longer
        // "61", not any particular new value.
        waitUntil(() -> {
            try {
                return !serverTreatment("Diabetes").getJSONArray("medicine_details").getJSONObject(0).getString("dur").equals("61");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The daily pass moves a treatment whose doses are all over a day old to history, here and on the server. */
    @Test
    public void dailyPassMovesFinishedTreatmentsToHistory() throws Exception {
        logIn("5550170504");
        // Started four days ago with dur 2 and one 08:00 slot. Both doses, added below at four and
        // three days ago, are more than a day old.
        JSONObject medicine = new JSONObject().put("medicine_name", "Ibuprofen").put("dose", "1").put("intake_type", "tablets")
                .put("m", "08:00").put("a", "").put("e", "").put("regimen", "M-").put("other", "").put("dur", "2")
                .put("forever", false).put("remarks", "After Meal").put("start_date", HelperFunctions.convertLongToDate(at(-4, 0, 0), 4));
        String medicines = new JSONArray().put(medicine).toString();
        post("https://app.example/api/treatment", new JSONObject().put("name", "Sprain").put("medication", medicines)
                .put("start_date", medicine.getString("start_date")).put("patient_id", "5550170504")
                .put("target_phone_number", "5550170504").put("request_from", "patient"));
        MyPrefs.putString(app(), "Sprain", medicines);
        addTask("Sprain", "Ibuprofen", at(-4, 8, 0));
        addTask("Sprain", "Ibuprofen", at(-3, 8, 0));

        // The history entry is the treatment name, "__", and the day of its last dose, here the
        // day of at(-3, 8, 0).
        new OnDayReceiver().onReceive(app(), new Intent());
        assertEquals("Sprain__" + HelperFunctions.getDateFromMilliseconds(at(-3, 8, 0)),
                TreatmentHelperFunctions.getTreatmentsInHistory(app()).get(0));
        // The server marks completion in the background, so completed_or_not is polled until it
        // reads "yes".
        waitUntil(() -> {
            try {
                return serverTreatment("Sprain").getString("completed_or_not").equals("yes");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
