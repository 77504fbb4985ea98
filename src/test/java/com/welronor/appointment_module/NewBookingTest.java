/*
 * Checks the hand-off between the appointments list and the host: the add button makes the host
 * start ClinicsListActivity for Sample Doctor, that screen loads two clinics, and selecting the
 * first closes it and makes the host start AppointmentBookActivity with clinic 101 and the
 * doctor's number and name. Both intents are expected on the host's shadow, not on the list or
 * clinics screen.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welronor.doctor_departments_module.Clinics.ClinicsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "add" hands to the host, which opens the doctor's clinics; the chosen clinic starts the booking. */
@RunWith(RobolectricTestRunner.class)
public class NewBookingTest {

    @Before
    public void setUp() {
        login("5550003101", "Meena", "Das");
    }

    @Test
    public void addOpensTheClinicsAndTheChosenClinicStartsTheBooking() {
        Activity host = host();
        AppointmentsVisitsParentFragment screen = AppointmentsListTest.openList(host);
        AppointmentsListTest.listFragment(screen).getView().findViewById(R.id.btn_add_appointment).performClick();

        // getNextStartedActivity removes the intent it returns, so the later call on the host
        // yields the booking intent and not this one.
        Intent clinicsIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClinicsListActivity.class.getName(), clinicsIntent.getComponent().getClassName());
        assertEquals("5550100100", clinicsIntent.getStringExtra("doctor_number"));
        ClinicsListActivity clinics = Robolectric.buildActivity(ClinicsListActivity.class, clinicsIntent).setup().get();
        RecyclerView rv = clinics.findViewById(R.id.recyclerView);
        // Two rows are the doctor's clinics; the first is checked field by field, days joined by "
        // , " and hours as a twelve-hour range.
        waitFor("the clinics", () -> rowCount(rv) == 2);
        View first = rows(rv).get(0);
        assertEquals("Sample Doctor Clinic", text(first, R.id.tv_clinic_name));
        assertEquals("12 Main Street, Springfield", text(first, R.id.tv_address));
        assertEquals("Mon , Tue , Wed , Thu , Fri , Sat , Sun", text(first, R.id.tv_days));
        assertEquals("09:00 AM-01:00 PM", text(first, R.id.tv_timings));

        first.findViewById(R.id.tv_select_clinic).performClick();

        // Selecting a clinic closes the clinics screen as the booking starts.
        assertTrue(clinics.isFinishing());
        Intent booking = shadowOf(host).getNextStartedActivity();
        assertEquals(AppointmentBookActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("101", booking.getStringExtra("CLINIC_ID"));
        assertEquals("5550100100", booking.getStringExtra("DOCTOR_NO"));
        assertEquals("Sample Doctor", booking.getStringExtra("DOCTOR_NAME"));
    }
}
