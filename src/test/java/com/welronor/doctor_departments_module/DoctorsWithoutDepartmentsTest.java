/*
 * Covers the flat doctor list the delegate shows for a partner with no departments, using a
 * different partner code from the department tests. The delegate starts the screen from a host
 * activity, and the test builds the screen from the recorded intent. It waits for two doctor rows,
 * checks their texts, picks the second one, and checks that the screen closes and the host
 * callback gets that doctor.
 */
package com.welronor.doctor_departments_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welronor.doctor_departments_module.DoctorsListActivity.DoctorsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A partner without departments lists its doctors flat; the picked one goes to the host. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsWithoutDepartmentsTest {

    @Before
    public void setUp() {
        login("5550004101", "Arun", "Nair");
    }

    @Test
    public void aDoctorPickedFromTheFlatListGoesToTheHost() {
        Activity host = host();
        RecordingCallback callback = new RecordingCallback();
        // With this partner, showDoctorsListWithoutDepartments is the entry point, rather than the
        // department listing.
        DoctorsDepartmentsDelegate.getInstance("SampleClinicApp", "1").showDoctorsListWithoutDepartments(host, callback);
        DoctorsListActivity screen = Robolectric.buildActivity(DoctorsListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Two rows are expected before any row is read, because the checks below index both.
        waitFor("the doctors", () -> rowCount(rv) == 2);
        List<View> rows = rows(rv);
        assertEquals("Dr. Sample Doctor", text(rows.get(0), R.id.tv_name));
        assertEquals("Dr Alex Morgan", text(rows.get(1), R.id.tv_name));
        assertEquals("Family Medicine", text(rows.get(1), R.id.tv_specialization));

        // The second row is clicked so that the selection is not just whichever doctor comes
        // first.
        rows.get(1).findViewById(R.id.tv_action).performClick();
        assertTrue(screen.isFinishing());
        // Without departments, both department slots of the callback come back as empty strings,
        // leaving only name and id.
        assertEquals(Arrays.asList(Arrays.asList("Dr Alex Morgan", "5550100199", "", "")), callback.selected);
    }
}
