/*
 * Robolectric tests for a treatment's adherence calendar. Doses are stored with addTask and
 * finished with settle, then the CurrentTreatments screen is started. The CaldroidFragment may be
 * nested inside other fragments, so it is found by searching fragment managers recursively.
 * colourOn reads its date-to-drawable map and compares each colour with the app's colour
 * resources. The second test first uploads settled doses through UploadTreatmentService, then
 * builds the calendar from the server's activity data.
 */
package com.telrerio.modules.treatmentmodule.ui;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.addTask;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.app;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.at;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.clickInRow;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.count;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.idle;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.post;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.start;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.roomorama.caldroid.CaldroidFragment;
import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.service.UploadTreatmentService;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class AdherenceTest {

    /**
     * taken true marks a completed dose and false a missed one; either way the dose stops being
     * ongoing. The row is written back so the screens read the new state.
     */
    private static Task settle(Task t, boolean taken) {
        t.setIsOngoing(false);
        t.setIsCompleted(taken);
        TasksDataSource.getInstance(app()).updateTask(t);
        return t;
    }

    /**
     * Returns the background colour for the day that is days away from today. Calendar counts
     * months from 0 and DateTime from 1, hence the +1: March is 2 in Calendar and 3 in DateTime.
     * The cast expects every background in the map to be a ColorDrawable.
     */
    private static int colourOn(CaldroidFragment calendar, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        for (Map.Entry<DateTime, Drawable> e : calendar.getBackgroundForDateTimeMap().entrySet()) {
            if (e.getKey().getYear() == c.get(Calendar.YEAR) && e.getKey().getMonth() == c.get(Calendar.MONTH) + 1
                    && e.getKey().getDay() == c.get(Calendar.DAY_OF_MONTH)) {
                return ((ColorDrawable) e.getValue()).getColor();
            }
        }
        throw new AssertionError("no colour on day " + days);
    }

    private static CaldroidFragment calendarIn(CurrentTreatments screen) {
        return find(screen.getSupportFragmentManager());
    }

    /** The calendar, wherever the screen's fragments put it. */
    private static CaldroidFragment find(android.support.v4.app.FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof CaldroidFragment) return (CaldroidFragment) f;
            CaldroidFragment inner = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** A row opens the treatment's calendar: taken days green, missed red, days to come blue. */
    @Test
    public void offlineCalendarColoursDaysByTakenAndMissed() throws Exception {
        logIn("5550170601");
        // Two days ago taken, yesterday missed, tomorrow still to come, so three coloured days are
        // expected.
        settle(addTask("Iron", "Ferrous", at(-2, 9, 0)), true);
        settle(addTask("Iron", "Ferrous", at(-1, 9, 0)), false);
        addTask("Iron", "Ferrous", at(1, 9, 0));
        CurrentTreatments screen = start(new Intent(app(), CurrentTreatments.class));
        // All three doses belong to one treatment, so the list shows a single row.
        waitUntil(() -> count(screen.findViewById(R.id.recyclerView)) == 1);
        // The wait covers both the calendar being attached and all three of its colours being set.
        clickInRow(screen.findViewById(R.id.recyclerView), 0, 0);
        waitUntil(() -> calendarIn(screen) != null && calendarIn(screen).getBackgroundForDateTimeMap().size() == 3);

        CaldroidFragment calendar = calendarIn(screen);
        assertEquals(screen.getResources().getColor(R.color.green_light), colourOn(calendar, -2));
        assertEquals(screen.getResources().getColor(R.color.red_light), colourOn(calendar, -1));
        assertEquals(screen.getResources().getColor(R.color.caldroid_holo_blue_light), colourOn(calendar, 1));
    }

    /** Back online, settled doses are uploaded; the online calendar shows them back from the server. */
    @Test
    public void uploadedEntriesShowInTheOnlineCalendar() throws Exception {
        logIn("5550170602");
        settle(addTask("Sugar", "Metformin 500", at(-3, 8, 0)), true);
        settle(addTask("Sugar", "Metformin 500", at(-3, 20, 0)), false);
        addTask("Sugar", "Metformin 500", at(1, 8, 0));

        // The connectivity broadcast makes the app start UploadTreatmentService. The shadow only
        // records that start, so the test builds and starts the service itself with the recorded
        // intent.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(UploadTreatmentService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UploadTreatmentService.class, upload).create().startCommand(0, 1);
        // Both doses are posted at once, so LastSync ends at whichever reply lands last: wait for the server.
        waitUntil(() -> {
            try {
                // The server's data is keyed by treatment name; two entries under "Sugar" mean
                // both settled doses arrived.
                JSONObject held = new JSONObject(post("https://treatment-api.example/app/get_all_activities",
                        new JSONObject().put("username", "5550170602"))).getJSONObject("data");
                return held.has("Sugar") && held.getJSONArray("Sugar").length() == 2;
            } catch (Exception e) {
                return false;
            }
        });

        // The medicine as the server holds it: slots m and e, regimen M-E-, dur 1, starting three
        // days ago, so it covers that single day.
        JSONObject medicine = new JSONObject().put("medicine_name", "Metformin 500").put("dose", "1").put("dur", "1")
                .put("other", "").put("regimen", "M-E-").put("m", "08:00").put("a", "").put("e", "20:00")
                .put("start_date", HelperFunctions.convertLongToDate(at(-3, 0, 0), 4));
        // These arguments name the treatment and the phone whose online calendar
        // MyTreatmentsParent shows. The same name also goes into prefs.
        Bundle args = new Bundle();
        args.putString("treatment_name", "Sugar");
        args.putString("treatment_clicked", "Sugar");
        args.putString("target_phone", "5550170602");
        args.putString("medicine_details", new JSONArray().put(medicine).toString());
        MyPrefs.putString(app(), "treatment_name", "Sugar");
        CurrentTreatments screen = start(new Intent(app(), CurrentTreatments.class));
        Fragment parent = new MyTreatmentsParent();
        parent.setArguments(args);
        // commitNow attaches the fragment at once, so parent.getView() can be used once the
        // calendar appears.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, parent).commitNow();
        // Only one day is coloured this time: the day three days ago, built from the server's two
        // entries.
        waitUntil(() -> calendarIn(screen) != null && calendarIn(screen).getBackgroundForDateTimeMap().size() == 1);

        // Group 0 is that day. Its children are the server entries: the taken morning dose first,
        // then the missed evening dose. The test still expects the day to be green.
        ExpandableListAdapter day = ((ExpandableListView) parent.getView().findViewById(R.id.duration_expandable_listview)).getExpandableListAdapter();
        assertEquals(2, day.getChildrenCount(0));
        assertEquals("taken", ((JSONObject) day.getChild(0, 0)).getString("taken_status"));
        assertEquals("missed", ((JSONObject) day.getChild(0, 1)).getString("taken_status"));
        assertEquals(screen.getResources().getColor(R.color.green_light), colourOn(calendarIn(screen), -3));
    }
}
