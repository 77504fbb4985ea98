/*
 * Drives the department listing end to end through DoctorsDepartmentsDelegate, with a signed-in
 * patient and a RecordingCallback standing in for the host app. The delegate starts the screen
 * from the host activity, and each test rebuilds that screen from the intent the host recorded, so
 * the screen reads exactly the extras the delegate put there. One test goes from department rows
 * to the doctors fragment and then to the callback's selection. The other swaps the presenter's
 * data model through reflection to force an expired-token answer, and checks that the host is told
 * and the screen closes.
 */
package com.welronor.doctor_departments_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welronor.doctor_departments_module.DepartmentListActivity.DepartmentDoctorDataModel;
import com.welronor.doctor_departments_module.DepartmentListActivity.DepartmentDoctorResponse;
import com.welronor.doctor_departments_module.DepartmentListActivity.DepartmentListActivityPresenter;
import com.welronor.doctor_departments_module.DepartmentListActivity.DepartmentsListActivity;
import com.welronor.doctor_departments_module.DepartmentListActivity.FragmentDoctors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Departments and their doctors; the picked doctor goes to the host with the department. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentsListTest {

    @Before
    public void setUp() {
        // Each test runs as this patient; the login must happen before the delegate is used.
        login("5550004001", "Neha", "Gupta");
    }

    @Test
    public void aDoctorPickedInADepartmentGoesToTheHost() {
        Activity host = host();
        RecordingCallback callback = new RecordingCallback();
        // Robolectric records activities that the host starts but does not launch them, so the
        // next line takes the recorded intent and builds the screen from it by hand.
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1").showDepartmentsListing(host, callback);
        DepartmentsListActivity screen = Robolectric.buildActivity(DepartmentsListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Two department rows are expected, and the checks below index into both.
        waitFor("the departments", () -> rowCount(rv) == 2);
        List<View> rows = rows(rv);
        assertEquals("General Medicine", text(rows.get(0), R.id.tv_department_name));
        // The row sums up a department's doctors as a single comma-separated string of names.
        assertEquals("Dr. Sample Doctor, Dr Alex Morgan", text(rows.get(0), R.id.tv_doctors_list));
        assertEquals("Cardiology", text(rows.get(1), R.id.tv_department_name));

        // Clicking the find-doctors control on the second row must place a FragmentDoctors in the
        // placeholder container.
        rows.get(1).findViewById(R.id.tv_find_doctors).performClick();
        waitFor("the doctors", () -> screen.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof FragmentDoctors);
        // The fragment's list shares the id recyclerView with the activity's department list, so
        // it is looked up through the fragment's own view to avoid reading the department rows.
        RecyclerView doctors = screen.getSupportFragmentManager().findFragmentById(R.id.placeholder).getView().findViewById(R.id.recyclerView);
        View doctor = rows(doctors).get(0);
        assertEquals(1, rowCount(doctors));
        assertEquals("Dr Meera Vyas", text(doctor, R.id.tv_name));
        assertEquals("Cardiologist", text(doctor, R.id.tv_specialization));

        doctor.findViewById(R.id.tv_action).performClick();
        // Picking a doctor finishes the screen as well as reporting the pick.
        assertTrue(screen.isFinishing());
        // Arguments are recorded in callback order: name, id, department, department name. Here
        // the department slot is empty and the last slot holds a department key.
        assertEquals(Arrays.asList(Arrays.asList("Dr Meera Vyas", "5550100177", "", "sampledoctor_cardiology")), callback.selected);
    }

    @Test
    public void anExpiredSessionIsHandedToTheHost() throws Exception {
        Activity host = host();
        RecordingCallback callback = new RecordingCallback();
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1").showDepartmentsListing(host, callback);
        DepartmentsListActivity screen = Robolectric.buildActivity(DepartmentsListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The portal answers that the session's token has expired.
        DepartmentListActivityPresenter presenter = new DepartmentListActivityPresenter(screen);
        // Replaces the presenter's private mModel field by reflection, so renaming that field
        // makes this line throw NoSuchFieldException. The method declares throws Exception to let
        // that failure surface.
        Field model = DepartmentListActivityPresenter.class.getDeclaredField("mModel");
        model.setAccessible(true);
        model.set(presenter, new DepartmentDoctorDataModel() {
            @Override
            public DepartmentDoctorResponse fetchDepartments() {
                DepartmentDoctorResponse expired = new DepartmentDoctorResponse();
                // This result string is what the presenter must recognise as an expired session.
                expired.setResult("auth_token_refresh_required");
                return expired;
            }
        });
        // The load runs through the replaced model, so the forced response is the only answer the
        // presenter sees.
        presenter.loadDepartments();
        waitFor("the host told", () -> !callback.expired.isEmpty());
        // The host receives the result string unchanged, exactly once.
        assertEquals(Arrays.asList("auth_token_refresh_required"), callback.expired);
        assertTrue(screen.isFinishing());
    }
}
