/*
 * Books tomorrow's first free slot with Sample Doctor at clinic 101 and follows it across three
 * screens: the slot list and review fragment inside AppointmentBookActivity, the confirmation
 * activity it starts as it finishes, and the appointments list that confirmation starts on OK.
 * Each hop builds the next activity from the intent the previous one recorded on its Robolectric
 * shadow, so the steps only work in this order. The same doctor, date and twelve-hour time are
 * checked on each screen.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Review and confirm a slot, the confirmation screen, and the new appointment in the list. */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {

    @Rule
    public final TestRule clock = morningClock();

    @Before
    public void setUp() {
        login("5550003301", "Lata", "Menon");
    }

    @Test
    public void aConfirmedSlotIsBookedAndStandsInTheList() throws Exception {
        String tomorrow = day(1);
        // The free slot is read before the screen opens, so the test knows what the first row of
        // tomorrow's list must say.
        String slot = firstFreeSlot("5550100100", tomorrow);
        // day(1) is used as yyyy-MM-dd: substring(8) is the day, substring(5, 7) the month and
        // substring(0, 4) the year, rearranged into the dd-MM-yyyy form the review and
        // confirmation cards show.
        String shownDate = tomorrow.substring(8) + "-" + tomorrow.substring(5, 7) + "-" + tomorrow.substring(0, 4);

        AppointmentBookActivity booking = Robolectric.buildActivity(AppointmentBookActivity.class,
                HostCallbacks.booking(host(), "101")).setup().get();
        RecyclerView slots = booking.findViewById(R.id.recyclerView);
        waitFor("today's slots", () -> rowCount(slots) > 0);
        TimeSlotsTest.pickDay(booking, 1);
        // Waiting for the first row to match the expected time, not just for any rows, keeps the
        // click below off a row left from today's list.
        waitFor("tomorrow's first slot", () -> rowCount(slots) > 0
                && text(rows(slots).get(0), R.id.tv_time_slot).equals(TimeSlotsTest.twelveHour(slot)));
        rows(slots).get(0).findViewById(R.id.tv_time_slot).performClick();
        waitFor("the review", () -> booking.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof AppoinmentReviewFragment);

        View review = booking.getSupportFragmentManager().findFragmentById(R.id.placeholder).getView();
        assertEquals("Dr. Sample Doctor", text(review, R.id.tv_doctor_name));
        assertEquals(shownDate, text(review, R.id.tv_date));
        assertEquals(TimeSlotsTest.twelveHour(slot), text(review, R.id.tv_time));
        review.findViewById(R.id.card_book_appointment).performClick();

        // Confirming finishes the booking screen, and the confirmation is the activity it started
        // last.
        waitFor("the confirmation", booking::isFinishing);
        Intent done = shadowOf(booking).getNextStartedActivity();
        AppointmentSuccessFragment success = Robolectric.buildActivity(AppointmentSuccessFragment.class, done).setup().get();
        View card = success.findViewById(R.id.rl_success);
        assertEquals("Dr. Sample Doctor", text(card, R.id.tv_doctor_name));
        assertEquals(shownDate, text(card, R.id.tv_date));
        assertEquals(TimeSlotsTest.twelveHour(slot), text(card, R.id.tv_time));

        success.findViewById(R.id.tv_ok).performClick();
        assertTrue(success.isFinishing());
        AppointmentsVisitsParentFragment list = Robolectric.buildActivity(AppointmentsVisitsParentFragment.class,
                shadowOf(success).getNextStartedActivity()).setup().get();
        RecyclerView rv = AppointmentsListTest.listFragment(list).getView().findViewById(R.id.recyclerView);
        // Exactly one row, since this user has booked nothing else.
        waitFor("the new appointment", () -> rowCount(rv) == 1);
        View row = rows(rv).get(0);
        assertEquals("Dr. Sample Doctor", text(row, R.id.tv_doctor_name));
        assertEquals(tomorrow.substring(8), text(row, R.id.tv_date));
        assertEquals("TIME :" + TimeSlotsTest.twelveHour(slot), text(row, R.id.tv_time));
    }
}
