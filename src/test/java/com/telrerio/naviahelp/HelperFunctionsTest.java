/*
 * Pins down HelperFunctions' date conversions, which are keyed by integer format codes, along with
 * the check that a date is today. It also covers how the treatment history, stored as one
 * comma-separated preference, is parsed and trimmed.
 */
package com.telrerio.naviahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The date and history rules that appointments and treatments rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperFunctionsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesConvertBothWays() {
        // Code 1 parses a date without a time. The same instant prints day first with slashes
        // under code 3 and with dashes under code 5, so 2024-03-05 becomes 05/03/2024.
        long t = HelperFunctions.convertDateStringTolong("2024-03-05", 1);
        assertEquals("05/03/2024", HelperFunctions.convertLongToDate(t, 3));
        assertEquals("05-03-2024", HelperFunctions.convertLongToDate(t, 5));
        long withTime = HelperFunctions.convertDateStringTolong("2024-05-03 14:30", 10);
        assertEquals("2024-05-03 14:30", HelperFunctions.convertLongToDate(withTime, 10));
        // A format code with no pattern gives an empty string, and so does a time that does not
        // parse.
        assertEquals("", HelperFunctions.convertLongToDate(t, 99));
        assertEquals("02:30 PM", HelperFunctions.convert24Hourto12Hour("14:30"));
        assertEquals("", HelperFunctions.convert24Hourto12Hour("later"));
    }

    @Test
    public void todayIsTheAppointmentDate() {
        Calendar c = Calendar.getInstance();
        String today = HelperFunctions.convertLongToDate(c.getTimeInMillis(), 4);
        // Only today's date, written with code 4, counts as the appointment date; tomorrow does
        // not.
        assertTrue(HelperFunctions.compareAppointmentDate(today));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(HelperFunctions.compareAppointmentDate(HelperFunctions.convertLongToDate(c.getTimeInMillis(), 4)));
    }

    @Test
    public void treatmentHistoryKeepsWellFormedEntriesAndDeletesByPin() {
        // Of the four comma-separated entries, only those with exactly one '__' survive: 'bad' has
        // none and 'a__b__c' has two.
        MyPrefs.putString(context, "pref_treatments_in_history", "11-1__12:00,bad,22-2__03:00,a__b__c");
        assertEquals(Arrays.asList("11-1__12:00", "22-2__03:00"), HelperFunctions.getTreatmentsInHistory(context));
        // Deleting by '11-1' removes the entry that starts '11-1__' and keeps the other.
        HelperFunctions.deleteTreatmentFromHistory(context, "11-1");
        assertEquals(Arrays.asList("22-2__03:00"), HelperFunctions.getTreatmentsInHistory(context));
    }
}
