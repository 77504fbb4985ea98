/*
 * Robolectric tests of the treatment builder form. BuilderSteps helpers fill the form and press
 * proceed. shown returns the fragment the builder is currently showing; the second test relies on
 * it being null while proceed has been refused. The first test enters through the module's
 * delegate and the list screen, confirms a treatment, and checks the local tasks, the next alarm
 * and the server copy. The second breaks each validation rule in turn.
 */
package com.telrerio.modules.treatmentmodule.ui;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.at;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.idle;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.nextStarted;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.serverTreatment;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.start;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.tasks;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.type;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.fill;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.proceed;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatTestSupport;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.Task;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuildTreatmentTest {

    /** From the list's create button to a saved treatment: posted, stored as tasks, alarm set. */
    @Test
    public void buildReviewAndSave() throws Exception {
        logIn("5550170201");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The delegate only fires an intent from the host; nextStarted picks it up and start turns
        // it into the list screen.
        TreatmentModuleDelegate.getInstance("DrSampleClinic", "1").startTreatmentModule(host, "5550100199");
        CurrentTreatments list = start(nextStarted(host));
        // The list's create button starts the builder with treatmentType "general", checked just
        // below.
        list.findViewById(R.id.fab2).performClick();
        Intent create = nextStarted(list);
        assertEquals("general", create.getStringExtra("treatmentType"));
        TreatmentBuilder b = start(create);

        // This form is expected to yield three daily 08:00 doses of one tablet, starting tomorrow,
        // as the loop below checks.
        fill(b, "Fever care", "Paracetamol 500");
        type(b.getWindow().getDecorView(), R.id.Doctor_name, "Dr Alex Morgan");
        type(b.getWindow().getDecorView(), R.id.Doctor_number, "5550100199");
        proceed(b);
        YourTreatment review = (YourTreatment) shown(b);
        ListView medicines = review.getView().findViewById(R.id.review_list);
        // The review fragment's list holds one row per medicine, here one.
        assertEquals(1, medicines.getAdapter().getCount());

        review.getView().findViewById(R.id.confirm_treatment).performClick();
        // Confirming saves in the background; MyTreatmentsParent being shown marks the save as
        // done.
        waitUntil(() -> shown(b) instanceof MyTreatmentsParent);

        List<Task> doses = tasks("Fever care");
        assertEquals(3, doses.size());
        // Doses come in due order, with index 0 tomorrow. For example, index 2 must fall at at(3,
        // 8, 0).
        for (int day = 0; day < 3; day++) {
            assertEquals(at(day + 1, 8, 0), doses.get(day).getDateDue());
            assertEquals("1 tablet", doses.get(day).getgID());
            assertEquals("Paracetamol 500", doses.get(day).getNotes());
        }
        AlarmManager alarms = (AlarmManager) b.getSystemService(Context.ALARM_SERVICE);
        // The first alarm is the earliest dose, tomorrow at 08:00.
        assertEquals(at(1, 8, 0), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        // The server copy keeps, for each medicine, its name, its m slot time and the doctor's
        // name.
        JSONObject saved = serverTreatment("Fever care");
        assertEquals("Paracetamol 500", saved.getJSONArray("medicine_details").getJSONObject(0).getString("medicine_name"));
        assertEquals("08:00", saved.getJSONArray("medicine_details").getJSONObject(0).getString("m"));
        assertEquals("Dr Alex Morgan", saved.getJSONArray("medicine_details").getJSONObject(0).getString("doctor_name"));
    }

    /** Proceed is refused for each rule the form enforces, and allowed once all hold. */
    @Test
    public void builderRefusesWhatTheCodeRefuses() throws Exception {
        logIn("5550170202");
        Intent create = new Intent(TreatTestSupport.app(), TreatmentBuilder.class).putExtra("treatmentType", "general");
        TreatmentBuilder b = start(create);
        android.view.View root = b.getWindow().getDecorView();
        // Each step below restores the field broken in the step before and breaks one new rule, so
        // only one rule fails at a time. shown(b) staying null is the refusal.
        fill(b, "Cold_", "Cetirizine 10");

        proceed(b);   // name ends with '_'
        assertNull(shown(b));
        type(root, R.id.tret_name, "Cold");
        type(root, R.id.Doctor_number, "5550100199");
        proceed(b);   // a doctor's number without the doctor's name
        assertNull(shown(b));
        type(root, R.id.Doctor_number, "");
        type(root, R.id.inputSearch, "Ce");
        proceed(b);   // medicine name under 3 characters
        assertNull(shown(b));
        type(root, R.id.inputSearch, "Cetirizine 10");
        type(root, R.id.amt_per_dose, "");
        proceed(b);   // no dose
        assertNull(shown(b));
        type(root, R.id.amt_per_dose, "1");
        ((android.widget.CheckBox) b.findViewById(R.id.daily)).setChecked(false);
        proceed(b);   // neither daily nor another interval
        assertNull(shown(b));
        // After daily is set with a count of 1 and the morning time picked, every rule holds and
        // proceed reaches the review.
        BuilderSteps.daily(b, 1);
        BuilderSteps.time(b, R.id.morning);
        proceed(b);
        assertTrue(shown(b) instanceof YourTreatment);
        // Runs any remaining main-looper work before the test ends.
        idle();
    }
}
