/*
 * Exercises linking a patient to doctors, both through the all-doctors screen and silently through
 * linkWithSingleDoctor. It then shows the linked doctors in the list screen for chat or booking.
 * Each test logs in its own patient, so links made in one test do not show up in the other.
 * Screens are built from intents recorded on the starting activity, and loading is awaited with
 * waitFor.
 */
package com.welronor.doctor_departments_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telrerio.naviahelp.OkhttpClientManager;
import com.welronor.doctor_departments_module.AllDoctors.DoctorsActivity;
import com.welronor.doctor_departments_module.LinkedDoctorsList.ActionForLinkedDoctor;
import com.welronor.doctor_departments_module.LinkedDoctorsList.DoctorListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;

/** All doctors with search and linking, the linked doctors for chat or booking, linkWithSingleDoctor. */
@RunWith(RobolectricTestRunner.class)
public class LinkDoctorsTest {

    @Test
    public void aSearchedDoctorIsLinkedAndListedForChat() {
        login("5550004201", "Devi", "Sen");
        Activity host = host();
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1").showAllDoctors(host, new RecordingCallback());
        DoctorsActivity screen = Robolectric.buildActivity(DoctorsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Three doctors are listed before any search is applied.
        waitFor("all doctors", () -> rowCount(rv) == 3);

        ((EditText) screen.findViewById(R.id.searchView)).setText("VYAS");
        // An upper-case query matches a mixed-case name, so the filter ignores case. It is
        // asserted right after setText with no waitFor, so the filtering must take effect at once.
        assertEquals(1, rowCount(rv));
        View row = rows(rv).get(0);
        assertEquals("Dr. Dr Meera Vyas", text(row, R.id.tv_name));
        row.findViewById(R.id.rl_link_with_doctor).performClick();
        // The link click opens a confirmation dialog, which is fetched as the latest dialog
        // Robolectric saw.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text must contain the doctor's name followed by " ?".
        assertTrue(allText(confirm.getWindow().getDecorView()).contains("Dr Meera Vyas ?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // below still returns it.
        waitFor("the linked doctors", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent linked = shadowOf(screen).getNextStartedActivity();
        // Linking from this screen opens the linked list in chat mode.
        assertEquals("CHAT", linked.getStringExtra("ACTION_FOR_DOCTOR"));
        DoctorListActivity list = Robolectric.buildActivity(DoctorListActivity.class, linked).setup().get();
        RecyclerView doctors = list.findViewById(R.id.recyclerView);
        waitFor("the linked doctor", () -> rowCount(doctors) == 1);
        assertEquals("Dr. Dr Meera Vyas", text(rows(doctors).get(0), R.id.tv_name));
        // The row's action label follows the mode passed in the intent extra.
        assertEquals("CHAT", text(rows(doctors).get(0), R.id.tv_action));
    }

    @Test
    public void aDoctorLinkedSilentlyIsOfferedForBooking() {
        login("5550004202", "Ajay", "Bhat");
        // Links without any screen. The line below polls the server's linkage response until the
        // doctor id appears in it.
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1").linkWithSingleDoctor("5550100100");
        waitFor("the link", () -> linkages().contains("5550100100"));

        Activity host = host();
        RecordingCallback callback = new RecordingCallback();
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1")
                .showLinkedDoctorsList(host, ActionForLinkedDoctor.APPOINTMENT, callback);
        DoctorListActivity list = Robolectric.buildActivity(DoctorListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor("the linked doctor", () -> rowCount(rv) == 1);
        View row = rows(rv).get(0);
        // The row shows the name with "Dr. " in front, while the callback below gets the bare
        // name.
        assertEquals("Dr. Sample Doctor", text(row, R.id.tv_name));
        assertEquals("BOOK APPOINTMENT", text(row, R.id.tv_action));
        // In appointment mode, the count view is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_count).getVisibility());

        row.findViewById(R.id.tv_action).performClick();
        // Here the third slot carries the department, and the department-name slot is empty.
        assertEquals(Arrays.asList(Arrays.asList("Sample Doctor", "5550100100", "General Medicine", "")), callback.selected);
    }

    /** The signed-in patient's linkages, asked the way the linked-doctors screen asks. */
    static String linkages() {
        try {
            // Returns the raw response body, and callers test it only with contains.
            return OkhttpClientManager.getInstance("SampleDoctor", "1")
                    .getRequest("https://health-api.example/patient_linkages?partner_code=SampleDoctor");
        } catch (IOException e) {
            // Wrapping the checked IOException lets this method be called inside the waitFor
            // lambda.
            throw new AssertionError(e);
        }
    }
}
