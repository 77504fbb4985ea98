/*
 * Robolectric tests that drive the treatment sync from the server into local storage. Each test
 * logs in and posts entries to the test server with post, then calls
 * TreatmentModuleDelegate.updateTreatmentsInBackground. Because that work runs in the background,
 * each test polls tasks(...) with waitUntil until the expected number of Task rows exists. Only
 * then does it check those rows, the stored preferences and the shadowed AlarmManager.
 */
package com.telrerio.modules.treatmentmodule.data.network;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.app;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.at;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.post;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.tasks;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTreatmentsTest {

    /**
     * Matches the due time exactly, to the millisecond. A missing dose throws an AssertionError
     * instead of returning null, so calling this and ignoring the result, as the second test does,
     * is itself an existence check.
     */
    private static Task dueAt(List<Task> doses, long due) {
        for (Task t : doses) if (t.getDateDue() == due) return t;
        throw new AssertionError("no dose at " + due);
    }

    /**
     * The clinic's treatment becomes one task per dose, once; past doses count as taken unless
     * the server has them missed, and the next dose gets an alarm.
     */
    @Test
    public void serverTreatmentsBecomeLocalTasksOnce() throws Exception {
        logIn("5550170001");
        // Logged as missed from another device.
        post("https://clinic-backend.example/app/create_adherence_entry", new JSONObject().put("username", "5550170001")
                .put("treatment_name", "Viral fever").put("medicine_name", "Paracetamol 500").put("activity_type", "MISSED")
                .put("dosage_amount", "1").put("dosage_type", "1 tablet")
                .put("due_date_and_time", HelperFunctions.convertLongToDatetime(at(-1, 20, 0))));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The update returns before the work is done, so nothing below may read tasks without
        // first waiting.
        TreatmentModuleDelegate.getInstance("DrSampleClinic", "1").updateTreatmentsInBackground(home);
        waitUntil(() -> tasks("Viral fever").size() == 6);   // 3 days, morning and evening

        List<Task> doses = tasks("Viral fever");
        // The previous morning's dose has passed and was not posted as missed, so it counts as
        // taken. The evening dose posted as MISSED above stays not completed, and the next day's
        // dose is not due yet.
        assertTrue(dueAt(doses, at(-1, 8, 0)).isCompleted());
        assertFalse(dueAt(doses, at(-1, 20, 0)).isCompleted());
        assertFalse(dueAt(doses, at(1, 8, 0)).isCompleted());
        // In these rows getgID holds the dosage text ("1 tablet"), not an identifier.
        assertEquals("1 tablet", doses.get(0).getgID());
        assertTrue(MyPrefs.getString(app(), "TREATMENT_MAPPER_STRING", "").contains("Viral fever__"));
        // Picks the first of today's 08:00, today's 20:00 and tomorrow's 08:00 that is still
        // ahead, so the check holds at any time of day. For example, run at 14:00 it expects
        // today's 20:00.
        long next = at(0, 8, 0) > System.currentTimeMillis() ? at(0, 8, 0)
                : at(0, 20, 0) > System.currentTimeMillis() ? at(0, 20, 0) : at(1, 8, 0);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(next, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // A second, foreground update over the same server data must not add rows, which proves
        // tasks are created only once. The dialog is the sign that this update has finished, so
        // the count is read after it appears.
        new UpdateHelper(home, false, true).UpdateMyTreatments();   // as the list's update menu does
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);      // "Your treatments are up to date"
        assertEquals(6, tasks("Viral fever").size());
    }

    /** A cared person's treatment from the server becomes tasks at its dose times. */
    @Test
    public void careTreatmentFromTheServerKeepsItsDoseTimes() throws Exception {
        logIn("5550170002");
        // Only the m slot has a time and dur is 2, so two doses are expected: 08:00 on the start
        // day and 08:00 the day after.
        JSONObject medicine = new JSONObject().put("medicine_name", "Metformin 500").put("dose", "1").put("intake_type", "tablets")
                .put("m", "08:00").put("a", "").put("e", "").put("regimen", "M-").put("other", "").put("dur", "2")
                .put("forever", false).put("remarks", "After Meal").put("start_date", HelperFunctions.convertLongToDate(at(0, 0, 0), 4));
        // The medication list is sent as a JSON string, not a nested array. Here
        // target_phone_number differs from patient_id.
        post("https://app.example/api/treatment", new JSONObject().put("name", "Dad's sugar")
                .put("medication", new JSONArray().put(medicine).toString()).put("start_date", medicine.getString("start_date"))
                .put("patient_id", "5550170002").put("target_phone_number", "5550179002"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TreatmentModuleDelegate.getInstance("DrSampleClinic", "1").updateTreatmentsInBackground(home);
        waitUntil(() -> tasks("Dad's sugar").size() == 2);
        // These dueAt calls are the assertions: each throws if its dose was not created.
        dueAt(tasks("Dad's sugar"), at(0, 8, 0));
        dueAt(tasks("Dad's sugar"), at(1, 8, 0));
    }
}
