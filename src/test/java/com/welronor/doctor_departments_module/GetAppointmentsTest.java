/*
 * Books one appointment for the signed-in patient and then reads it back through
 * AppointmentDelegate.getAppointments. The date and slot from booking must match the returned
 * item.
 */
package com.welronor.doctor_departments_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.welronor.appointment_module.AppointmentDelegate;
import com.welronor.appointment_module.AppointmentFetchResponse;
import com.welronor.appointment_module.AppointmentsListItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppointmentDelegate.getAppointments hands other screens the user's appointments. */
@RunWith(RobolectricTestRunner.class)
public class GetAppointmentsTest {

    @Rule
    public final TestRule clock = morningClock();

    @Before
    public void setUp() {
        // The id given here is the same one passed to getAppointments below, so the fetch is for
        // this patient.
        login("5550004301", "Gita", "Rao");
    }

    @Test
    public void otherScreensGetTheUsersAppointments() throws Exception {
        String date = day(4);
        // The returned slot string is kept, because the fetched item's booking time must equal it.
        String slot = book("5550100177", date);

        AppointmentFetchResponse response = AppointmentDelegate.getInstance("DrRajuVyas", "1").getAppointments("5550004301");

        assertEquals("SUCCESS", response.getResult());
        // Only the single appointment booked above is expected, so the patient must start this
        // test with none.
        assertEquals(1, response.getData().size());
        AppointmentsListItem item = response.getData().get(0).getAppointmentsListItem();
        assertEquals("Dr Meera Vyas", item.getDoctorName());
        assertEquals(date, item.getBookingDate());
        assertEquals(slot, item.getBookingTime());
    }
}
