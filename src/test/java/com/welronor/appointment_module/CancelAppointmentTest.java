/*
 * Books an appointment three days ahead, cancels it from its row in the list, accepts the
 * confirmation dialog, and checks that the list, which restarts itself after the cancel, comes
 * back empty. The restarted screen is built from the intent the old one started before finishing.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cancel an appointment after confirming; it leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class CancelAppointmentTest {

    @Rule
    public final TestRule clock = morningClock();

    @Before
    public void setUp() {
        login("5550003401", "Joy", "Thomas");
    }

    @Test
    public void aConfirmedCancelRemovesTheAppointment() throws Exception {
        book("5550100199", day(3));
        AppointmentsVisitsParentFragment screen = AppointmentsListTest.openList(host());
        RecyclerView rv = AppointmentsListTest.listFragment(screen).getView().findViewById(R.id.recyclerView);
        // One row means the single cancel button tapped below belongs to the booked appointment.
        waitFor("the appointment", () -> rowCount(rv) == 1);

        rows(rv).get(0).findViewById(R.id.cancel).performClick();
        // The latest dialog is the one the cancel tap opened; its text is searched across the
        // whole decor view.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(allText(confirm.getWindow().getDecorView()).contains("Are you sure you want to cancel this appointment?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Cancelling finishes this screen and starts a fresh copy, and only the new instance shows
        // the updated list.
        waitFor("the list to restart", screen::isFinishing);
        AppointmentsVisitsParentFragment again = Robolectric.buildActivity(AppointmentsVisitsParentFragment.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        View empty = AppointmentsListTest.listFragment(again).getView().findViewById(R.id.tv_empty_msg);
        waitFor("the empty list", () -> empty.getVisibility() == View.VISIBLE);
    }
}
