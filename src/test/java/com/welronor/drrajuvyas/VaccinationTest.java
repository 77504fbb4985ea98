/*
 * Runs the treatments-and-vaccinations screens under Robolectric and checks them against the
 * backend that the shared sign-in and http helpers reach. The tile test only reads the intents its
 * two cards start. The schedule test signs in first. It waits for the schedule list to fill, opens
 * the calendar fragment from a row, and reads the calendar's per-day background colours and
 * expandable groups. The empty-schedule test skips sign-in and hands the calendar an empty JSON
 * array directly. The marking test starts the status service with an intent and then reads the
 * stored schedule back over HTTP, so it also depends on signIn having run first.
 */
package com.welronor.drrajuvyas;

import static com.welronor.drrajuvyas.HomeTestSupport.PHONE;
import static com.welronor.drrajuvyas.HomeTestSupport.context;
import static com.welronor.drrajuvyas.HomeTestSupport.http;
import static com.welronor.drrajuvyas.HomeTestSupport.signIn;
import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.roomorama.caldroid.CalendarHelper;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.welronor.drrajuvyas.service.VaccinationStatusService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** The treatments-and-vaccinations screen, the schedules, the calendar and marking a vaccine given. */
@RunWith(RobolectricTestRunner.class)
public class VaccinationTest {

    /** The stand-in's first child of PHONE was born 80 days ago; its vaccines fall due on these days. */
    private static Date dayOfLife(int age) {
        // Days are counted from 80 days before today, so dayOfLife(0) is the birth day and
        // dayOfLife(80) is today. For example, dayOfLife(42) lies 38 days in the past and
        // dayOfLife(98) lies 18 days ahead, which is why one shows as missed and the other as
        // pending.
        LocalDate day = LocalDate.now().minusDays(80).plusDays(age);
        // Taking midnight in the default zone keeps the Date on the same local day that was
        // computed above.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void treatmentsTileScreenOpensTreatmentsAndVaccinations() {
        // setupActivity runs create, start and resume, so both cards are laid out and clickable.
        TreatmentsVaccinationsClass activity = Robolectric.setupActivity(TreatmentsVaccinationsClass.class);
        activity.findViewById(R.id.card_vaccinations).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the second check
        // reads only the intent the treatments card started.
        assertEquals(VaccinationSchedulesClass.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.card_treatments).performClick();
        assertEquals("com.telrerio.modules.treatmentmodule.ui.CurrentTreatments",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scheduleOpensCalendarColouredByStatusAndTapOpensThatDaysGroup() throws Exception {
        signIn(PHONE);
        final VaccinationSchedulesClass activity = Robolectric.setupActivity(VaccinationSchedulesClass.class);
        final RecyclerView list = activity.findViewById(R.id.rv_vaccinations);
        // A view holder at position 1 means both rows are bound, because the adapter can be set
        // before any row is laid out. The fetch finishes later, so the list is polled instead of
        // read right after setup.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);

        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Aarav", ((TextView) first.itemView.findViewById(R.id.treatName)).getText().toString());
        assertEquals("Sample Doctor", ((TextView) first.itemView.findViewById(R.id.doctor_tv_main)).getText().toString());
        // The date column is the first child's birth day, formatted as dd-MM-yyyy in the default
        // locale.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(dayOfLife(0)), ((TextView) first.itemView.findViewById(R.id.dateText)).getText().toString());

        // Tapping a row puts a VaccineCalendar in the placeholder, and a fragment commit runs
        // asynchronously, so the test waits before reading the fragment.
        first.itemView.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof VaccineCalendar);
        VaccineCalendar calendar = (VaccineCalendar) activity.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        assertEquals("Vaccines", activity.getSupportActionBar().getTitle());

        // Taken (given at birth), missed (due on day 42, not given) and pending (due on day 98).
        assertEquals(colour(R.color.green_light), colourOn(calendar, dayOfLife(0)));
        // A past due day with no dose recorded gets red_light, while a future due day gets the
        // blue shown next.
        assertEquals(colour(R.color.red_light), colourOn(calendar, dayOfLife(42)));
        assertEquals(colour(R.color.caldroid_holo_blue_light), colourOn(calendar, dayOfLife(98)));
        // There is one group per date that has vaccines, in date order. Group 1 is therefore the
        // day-42 date, and its first child is the missed dose.
        assertEquals(6, calendar.mExpandableListView.getExpandableListAdapter().getGroupCount());
        JSONObject missed = (JSONObject) calendar.mExpandableListView.getExpandableListAdapter().getChild(1, 0);
        assertEquals("MISSED", missed.getString("taken_status"));

        // A tap on day 70 (the third date with vaccines) opens that date's group only.
        calendar.mCaldroidFragment.getCaldroidListener().onSelectDate(dayOfLife(70), null);
        // Group indexes start at zero, so the third date is group 2, and its neighbours 0 and 3
        // must stay collapsed.
        assertTrue(calendar.mExpandableListView.isGroupExpanded(2));
        assertFalse(calendar.mExpandableListView.isGroupExpanded(0));
        assertFalse(calendar.mExpandableListView.isGroupExpanded(3));
    }

    @Test
    public void emptyScheduleShowsTheNoInformationDialog() throws Exception {
        // No sign-in is done here, because the calendar below is fed by hand and not by the
        // activity's own fetch.
        VaccinationSchedulesClass activity = Robolectric.setupActivity(VaccinationSchedulesClass.class);
        VaccineCalendar calendar = new VaccineCalendar();
        Bundle arg = new Bundle();
        // String concatenation uses JSONArray.toString(), so the argument is the text of an empty
        // array, which the fragment reads from its jsonArray key.
        arg.putString("jsonArray", "" + new JSONArray());
        calendar.setArguments(arg);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, calendar).addToBackStack("VaccineCalendar").commit();
        // The commit is asynchronous, so the dialog is polled for instead of expected at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Only the start of the message is compared, so the rest of the sentence may vary.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Sorry, we have no information for treatment"));
    }

    @Test
    public void markingAVaccineTakenIsRecordedAndCancelsItsReminder() throws Exception {
        signIn(PHONE);
        // Notification 7 is posted first so that the test can watch the service remove it; the
        // intent below carries the same id as notification_id.
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification());
        // HomeActivity.updateTreatment names the treatment module's app at start-up; the service posts under it.
        TreatmentModuleDelegate.getInstance("DrSampleClinic", "1");

        Intent intent = new Intent(context(), VaccinationStatusService.class)
                .putExtra("notification_id", 7).putExtra("is_taken", "yes")
                .putExtra("child_name", "Meera").putExtra("vaccine", "DTaP - 1");
        // startCommand passes the intent to the service, and the outcome is waited for below
        // instead of being assumed done on return.
        Robolectric.buildIntentService(VaccinationStatusService.class, intent).create().startCommand(0, 1);

        // The reminder disappearing is the sign that the service has handled the intent.
        waitFor(() -> shadowOf(manager).getNotification(7) == null);
        // The schedule is read back from the backend, so the check covers what was stored and not
        // just the local state.
        JSONArray children = new JSONObject(http("POST", "https://health-service.example/messaging/vaccine/get_vaccination",
                "{\"username\":\"" + PHONE + "\"}")).getJSONArray("data");
        // Child index 1 is the second child. Its vaccine at index 2 is the one named in the
        // intent, and index 3 must still be false, which shows that only the named dose changed.
        JSONArray meera = children.getJSONObject(1).getJSONArray("vaccination");
        assertEquals("DTaP - 1", meera.getJSONObject(2).getString("vaccine"));
        assertEquals("true", meera.getJSONObject(2).getString("done"));
        assertEquals("false", meera.getJSONObject(3).getString("done"));
    }

    private static int colour(int colorRes) {
        // These colour resources resolve to ColorDrawable, so the cast yields the plain colour int
        // that the calendar backgrounds are compared by.
        return ((ColorDrawable) context().getResources().getDrawable(colorRes)).getColor();
    }

    private static int colourOn(VaccineCalendar calendar, Date date) {
        // The Caldroid background map is keyed by its own date-time type, so the Date is converted
        // with the library's helper to match the key the fragment stored.
        Drawable drawable = calendar.mCaldroidFragment.getBackgroundForDateTimeMap().get(CalendarHelper.convertDateToDateTime(date));
        return ((ColorDrawable) drawable).getColor();
    }
}
