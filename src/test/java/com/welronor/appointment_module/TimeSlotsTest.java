/*
 * Reads tomorrow's slot list straight from AppointmentModelClass, books its first slot as one
 * user, then opens the booking screen as a second user and checks that tomorrow shows every other
 * slot, in order and in twelve-hour form. pickDay and twelveHour are also used by BookingFlowTest.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** A date on the strip shows that day's slots from appointment/timing; a taken slot is not offered. */
@RunWith(RobolectricTestRunner.class)
public class TimeSlotsTest {

    @Rule
    public final TestRule clock = morningClock();

    /** Taps the strip's day that is n days after today. */
    static void pickDay(AppointmentBookActivity screen, int n) {
        // The calendar view's first HorizontalScrollView child holds one ViewGroup whose children
        // are the day cells, so child n is the day n days ahead.
        ViewGroup picker = screen.findViewById(R.id.calendarView);
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof HorizontalScrollView) {
                ((ViewGroup) ((HorizontalScrollView) picker.getChildAt(i)).getChildAt(0)).getChildAt(n).performClick();
                return;
            }
        }
        // Reaching here means the calendar view has no horizontal strip.
        throw new AssertionError("no day strip");
    }

    static List<String> shownSlots(RecyclerView rv) {
        List<String> shown = new ArrayList<>();
        // Texts are gathered in row order, so the comparison below also checks the order.
        for (View row : rows(rv)) shown.add(text(row, R.id.tv_time_slot));
        return shown;
    }

    static String twelveHour(String slot) {
        // Takes a slot's leading HH:mm and reformats it, so a slot starting with 14:30 gives 02:30
        // PM; a slot shorter than five characters throws.
        return LocalTime.parse(slot.substring(0, 5)).format(DateTimeFormatter.ofPattern("hh:mm a"));
    }

    @Test
    public void aDayShowsItsFreeSlotsAndNotTheTakenOne() throws Exception {
        String tomorrow = day(1);
        login("5550003201", "Kiran", "Shah");
        // For a yyyy-MM-dd date, ymd holds year, month and day, and the slot map is keyed as
        // dd/MM/yyyy, which the key below rebuilds.
        String[] ymd = tomorrow.split("-");
        ArrayList<String> before = new AppointmentModelClass().getSlotsForClinics(ymd[0], ymd[1], "", "5550100100", "", "101")
                .getHashmap().get(ymd[2] + "/" + ymd[1] + "/" + ymd[0]);
        String taken = book("5550100100", tomorrow);
        // The first user's booking must take the first slot listed before it, so exactly that slot
        // disappears for the next user.
        assertEquals(before.get(0), taken);

        // A second user sees the slot as taken by someone else rather than as their own booking.
        login("5550003202", "Nina", "Paul");
        AppointmentBookActivity screen = Robolectric.buildActivity(AppointmentBookActivity.class,
                HostCallbacks.booking(host(), "101")).setup().get();
        assertEquals("Dr. Sample Doctor", text(screen.getWindow().getDecorView(), R.id.tv_doctor_name));
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        waitFor("today's slots", () -> rowCount(rv) > 0);

        pickDay(screen, 1);
        List<String> expected = new ArrayList<>();
        for (String slot : before.subList(1, before.size())) expected.add(twelveHour(slot));
        // Reaching the count of remaining slots is the signal that tomorrow's list has loaded
        // before its contents are compared.
        waitFor("tomorrow's slots", () -> rowCount(rv) == expected.size());
        assertEquals(expected, shownSlots(rv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_available_slots).getVisibility());
    }
}
