/*
 * Books an appointment two days ahead through ApptTestSupport, then opens the user's appointment
 * list the way a host app would and reads the booked row. The clock rule keeps the test at
 * mid-morning so a free slot exists. openList turns the delegate call into the started activity,
 * and listFragment finds the appointments tab among the fragments that activity holds.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** My appointments and visits, two tabs; the list from booking.example (its empty state: CancelAppointmentTest). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsListTest {

    /**
     * Applied around each test, so the booking and the list both read the same shifted time zone.
     */
    @Rule
    public final TestRule clock = morningClock();

    /**
     * The delegate only starts an activity. Building that activity from the host's next started
     * intent is what gives the test a screen to inspect.
     */
    static AppointmentsVisitsParentFragment openList(Activity host) {
        AppointmentDelegate.getInstance("SampleDoctor", "1")
                .showUserAppointmentsList(host, HostCallbacks.home(host), false, false);
        return Robolectric.buildActivity(AppointmentsVisitsParentFragment.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    static AppointmentListActivity listFragment(AppointmentsVisitsParentFragment screen) {
        // Searches the activity's fragments by type, and fails the test if none is the
        // appointments list.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppointmentListActivity) return (AppointmentListActivity) f;
        }
        throw new AssertionError("no appointments tab");
    }

    @Test
    public void showsTheUsersAppointmentsUnderTheFirstOfTwoTabs() throws Exception {
        login("5550003001", "Asha", "Rao");
        String date = day(2);
        String slot = book("5550100100", date);

        AppointmentsVisitsParentFragment screen = openList(host());
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Two tabs are expected, with appointments first and visits second.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Your Appointments", tabs.getTabAt(0).getText());
        assertEquals("Your Visits", tabs.getTabAt(1).getText());

        RecyclerView rv = listFragment(screen).getView().findViewById(R.id.recyclerView);
        waitFor("the appointment row", () -> rowCount(rv) == 1);
        View row = rows(rv).get(0);
        assertEquals("Dr. Sample Doctor", text(row, R.id.tv_doctor_name));
        // The date cell shows only the day of the month: substring(8) of 'yyyy-MM-dd' keeps 'dd',
        // so '2024-03-07' gives '07'.
        assertEquals(date.substring(8), text(row, R.id.tv_date));
        // The slot's first five characters are its 24-hour start time, shown in 12-hour form after
        // 'TIME :', so '14:30' gives 'TIME :02:30 PM'.
        assertEquals("TIME :" + LocalTime.parse(slot.substring(0, 5)).format(DateTimeFormatter.ofPattern("hh:mm a")),
                text(row, R.id.tv_time));
        // The booked upcoming appointment offers cancel and hides scan.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_scan).getVisibility());
    }
}
