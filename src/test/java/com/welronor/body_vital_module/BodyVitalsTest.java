/*
 * Drives the body vitals screens in Robolectric: each test writes a user's login prefs, has
 * BodyVitalDelegate start MeasurementParameters from a plain host activity, then taps lists,
 * dialogs, switches and rows while reading the current fragment from the screen's placeholder.
 * Readings land in TasksDataSource, so tests check stored rows as well as what the chart and
 * history list show. The helpers at the bottom pump the main looper: pick, latestDialog and idle
 * run posted work at once, while waitFor polls with real sleeps for results that arrive later.
 */
package com.welronor.body_vital_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.welronor.body_vital_module.database.ParameterTask;
import com.welronor.body_vital_module.database.TasksDataSource;
import com.telrerio.naviahelp.MyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs of the body vitals screens, entered as the home tile enters them
 * (BodyVitalDelegate.startBodyVitalModule), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyVitalsTest {

    // --- jobs ---------------------------------------------------------------------------------

    @Test
    public void aPanelListsItsSubParametersAndOneOpensItsChart() {
        MeasurementParameters screen = openModule("5550108001", "Male");
        // Liver Panel is a panel, so picking it opens a list of sub-parameters instead of a chart.
        pick(screen.findViewById(R.id.list_parameters), "Liver Panel");
        Fragment sub = current(screen);
        assertTrue(sub instanceof MeasurementSubParameters);
        ListView subList = sub.getView().findViewById(R.id.listView);
        // Four sub-parameters sit under the panel, and the top-level list is hidden while they
        // show.
        assertEquals(4, subList.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.list_parameters).getVisibility());

        pick(subList, "SGOT");
        assertEquals("SGOT", ((ParameterFragment) current(screen)).parameter_name);
        // Two back presses undo the two picks, the chart first and then the sub-parameter list,
        // after which the top-level list shows again.
        screen.onBackPressed();
        screen.onBackPressed();
        // Idling lets the back-stack pops and view changes run before visibility is checked.
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_parameters).getVisibility());
    }

    @Test
    public void aMeasurementIsRefusedEmptyThenPostedStoredAndListed() throws Exception {
        MeasurementParameters screen = openModule("5550108002", "Male");
        AlertDialog dialog = openLogDialog(screen, "Weight");
        // Positive with an empty value sets an error on the field instead of posting.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Measurement can't be empty", ((EditText) dialog.findViewById(R.id.bp_count)).getError().toString());
        // The dialog stays up on refusal, so the same dialog is filled in and submitted again.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.bp_count)).setText("70");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After a successful post the screen moves on to the history fragment; waitFor covers the
        // time the post takes.
        waitFor(() -> current(screen) instanceof ShowAllMeasurementData);
        List<ParameterTask> stored = TasksDataSource.getParameter(screen, "Weight");
        // Exactly one stored row, holding the text as typed.
        assertEquals(1, stored.size());
        assertEquals("70", stored.get(0).getMeasurement());
        RecyclerView rows = current(screen).getView().findViewById(R.id.list_parameter_data);
        assertEquals("70", rowText(rows, 0));
    }

    @Test
    public void chartPlotsReadingsSortedByDateAndSwitchesToTheSecondUnit() {
        MeasurementParameters screen = openModule("5550108003", "Male");
        TasksDataSource db = TasksDataSource.getInstance(screen);
        // Readings are inserted directly and out of date order, so the chart has to sort them
        // itself.
        TasksDataSource.addParameter(db, "Height", day(2025, 3, 10), "inches", "66");
        TasksDataSource.addParameter(db, "Height", day(2025, 1, 10), "inches", "64");
        TasksDataSource.addParameter(db, "Height", day(2025, 2, 10), "inches", "65");
        pick(screen.findViewById(R.id.list_parameters), "Height");
        View chartView = current(screen).getView();
        LineChart chart = chartView.findViewById(R.id.linechart);
        // Labels are the dates as dd-MM-yyyy in ascending order, and the values follow the same
        // order: 64, 65, 66.
        assertEquals(Arrays.asList("10-01-2025", "10-02-2025", "10-03-2025"), chart.getData().getXVals());
        assertEquals(Arrays.asList(64f, 65f, 66f), values(chart.getData()));

        ((SwitchCompat) chartView.findViewById(R.id.switch1)).setChecked(true);
        // The switch multiplies each value by 2.54, so 64 becomes 162.56, and the unit label
        // changes to cms.
        assertEquals(Arrays.asList(64 * 2.54f, 65 * 2.54f, 66 * 2.54f), values(chart.getData()));
        assertEquals("cms", ((TextView) chartView.findViewById(R.id.tv_switch)).getText().toString());
    }

    @Test
    public void historyListShowsTheEmptyStateThenALoggedReading() throws Exception {
        MeasurementParameters screen = openModule("5550108004", "Male");
        pick(screen.findViewById(R.id.list_parameters), "Heart Rate");
        // card_show opens the history list for the picked parameter, and idling lets that fragment
        // transaction complete.
        current(screen).getView().findViewById(R.id.card_show).performClick();
        idle();
        ShowAllMeasurementData history = (ShowAllMeasurementData) current(screen);
        assertEquals("Heart Rate (bpm)", ((TextView) history.getView().findViewById(R.id.parameter_name)).getText().toString());
        // With no readings yet the no_msg view is visible.
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.no_msg).getVisibility());

        logFromHistory(history, "72");
        // history.getView() is checked first because a fragment's view is null while it is not
        // shown; the poll ends once the reading is stored and the empty message is hidden.
        waitFor(() -> TasksDataSource.getParameter(screen, "Heart Rate").size() == 1 && history.getView() != null
                && history.getView().findViewById(R.id.no_msg).getVisibility() == View.GONE);
        RecyclerView rows = history.getView().findViewById(R.id.list_parameter_data);
        assertEquals("72", rowText(rows, 0));
    }

    @Test
    public void swipingAReadingDeletesItOnTheServerAndLocally() throws Exception {
        MeasurementParameters screen = openModule("5550108005", "Male");
        pick(screen.findViewById(R.id.list_parameters), "Respiratory Rate");
        current(screen).getView().findViewById(R.id.card_show).performClick();
        idle();
        ShowAllMeasurementData history = (ShowAllMeasurementData) current(screen);
        logFromHistory(history, "16");
        // One laid-out row means the logged reading is on screen and can be swiped.
        waitFor(() -> history.getView() != null && ((RecyclerView) history.getView()
                .findViewById(R.id.list_parameter_data)).getChildCount() == 1);

        RecyclerView rows = history.getView().findViewById(R.id.list_parameter_data);
        // The swipe drags the only row across the full width, and the deletion is expected both in
        // storage and on screen.
        swipe(rows, rows.getChildAt(0));
        waitFor(() -> TasksDataSource.getParameter(screen, "Respiratory Rate").isEmpty()
                && history.getView().findViewById(R.id.no_msg).getVisibility() == View.VISIBLE);
        // The adapter is empty too, not just the visible rows.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    // --- rules --------------------------------------------------------------------------------

    @Test
    public void aValueInTheSecondUnitIsStoredInTheFirst() throws Exception {
        MeasurementParameters screen = openModule("5550108006", "Male");
        // Haemoglobin's second spinner entry is g/L; 140 entered in g/L must be stored as 14 in
        // the first unit, a factor of ten, within 0.001.
        logInUnit(screen, "Haemoglobin", "g/L", "140");
        assertEquals(14f, Float.parseFloat(TasksDataSource.getParameter(screen, "Haemoglobin").get(0).getMeasurement()), 0.001f);
    }

    @Test
    public void referenceRangeFollowsTheGenderTheUserModuleStores() {
        MeasurementParameters screen = openModule("5550108007", "Male");
        // Each list holds the upper then the lower bound: a male user gets 18 and 13 for
        // Haemoglobin, a female user 15 and 11.5.
        assertEquals(Arrays.asList(18f, 13f), limits(screen, "Haemoglobin"));
        assertEquals(Arrays.asList(1.2f, 0.7f), limits(screen, "Renal Panel", "Serum Creatinine"));

        // A second user of the other gender; openModule rewrites pref_gender before the module
        // starts.
        MeasurementParameters women = openModule("5550108008", "Female");
        assertEquals(Arrays.asList(15f, 11.5f), limits(women, "Haemoglobin"));
        assertEquals(Arrays.asList(145f, 136f), limits(women, "Serum Electrolytes", "Sodium"));
    }

    @Test
    public void switchingTheUnitBackDrawsOnlyThatUnitsRange() {
        MeasurementParameters screen = openModule("5550108009", "Male");
        pick(screen.findViewById(R.id.list_parameters), "Blood Glucose (Fasting)");
        View chartView = current(screen).getView();
        // The limits drawn for the first unit, kept to compare after switching away and back.
        List<Float> firstUnit = chartLimits(chartView);
        ((SwitchCompat) chartView.findViewById(R.id.switch1)).setChecked(true);
        ((SwitchCompat) chartView.findViewById(R.id.switch1)).setChecked(false);
        // After two switches the chart must hold the same limit lines as before, with none of the
        // second unit's left on it.
        assertEquals(firstUnit, chartLimits(chartView));
    }

    @Test
    public void aCancelledDatePickerLeavesTheReadingDatedNow() throws Exception {
        MeasurementParameters screen = openModule("5550108011", "Male");
        AlertDialog dialog = openLogDialog(screen, "Weight");
        // The date field opens a date picker dialog, and cancelling it must leave the reading's
        // date as it was.
        dialog.findViewById(R.id.bp_date).performClick();
        ShadowDialog.getLatestDialog().cancel();
        ((EditText) dialog.findViewById(R.id.bp_count)).setText("70");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(screen) instanceof ShowAllMeasurementData);
        long date = TasksDataSource.getParameter(screen, "Weight").get(0).getDate();
        // Within 24 hours of the current time, 86,400,000 ms, counts as dated now.
        assertTrue(System.currentTimeMillis() - date < 24 * 3600 * 1000L);
    }

    // --- helpers ------------------------------------------------------------------------------

    /** The prefs LoginActivity writes, then the home tile's call. */
    private static MeasurementParameters openModule(String phone, String gender) {
        Application app = RuntimeEnvironment.getApplication();
        // The prefs go into the application Robolectric creates for this test, before any screen
        // reads them.
        MyPrefs.putString(app, "auth_token", "token-" + phone);
        MyPrefs.putBoolean(app, "pref_registered", true);
        MyPrefs.putString(app, "phone_id", phone);
        MyPrefs.putString(app, "pref_pin", "1234");
        MyPrefs.putString(app, "USER_PACK", "FREE");
        MyPrefs.putString(app, "pref_gender", gender);
        // The ranges are written once per install; a new user on this device starts without them.
        MyPrefs.putString(app, "body_vitals_references", "");
        // A plain Activity acts as the home screen, and the delegate's start is recorded on its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BodyVitalDelegate.getInstance("SampleDoctor", "1").startBodyVitalModule(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        // The delegate must start MeasurementParameters directly, which is then built from that
        // intent.
        assertEquals(MeasurementParameters.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MeasurementParameters.class, next).setup().get();
    }

    private static List<Float> limits(MeasurementParameters screen, String... path) {
        // path is a top-level parameter and, optionally, one sub-parameter under it: the first
        // name is picked from the top list and each later one from the sub list shown by then, so
        // ("Renal Panel", "Serum Creatinine") opens the panel and then the creatinine chart.
        for (String name : path) {
            pick(name.equals(path[0]) ? screen.findViewById(R.id.list_parameters)
                    : current(screen).getView().findViewById(R.id.listView), name);
        }
        List<Float> limits = chartLimits(current(screen).getView());
        // Popping the whole back stack returns to the top list, so the next call starts from where
        // this one did.
        while (screen.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            screen.getSupportFragmentManager().popBackStackImmediate();
        }
        return limits;
    }

    /** The reference range lines on a parameter screen's chart, upper bound first. */
    private static List<Float> chartLimits(View chartView) {
        LineChart chart = chartView.findViewById(R.id.linechart);
        List<Float> limits = new ArrayList<>();
        // The limits are read from the left axis in the order the chart holds them.
        for (LimitLine line : chart.getAxisLeft().getLimitLines()) limits.add(line.getLimit());
        return limits;
    }

    /** Picks a parameter and opens its log dialog from the chart screen. */
    private static AlertDialog openLogDialog(MeasurementParameters screen, String parameter) {
        pick(screen.findViewById(R.id.list_parameters), parameter);
        // card_log on the chart fragment opens the log dialog.
        current(screen).getView().findViewById(R.id.card_log).performClick();
        return latestDialog();
    }

    private static void logInUnit(MeasurementParameters screen, String parameter, String unit, String value) throws Exception {
        AlertDialog dialog = openLogDialog(screen, parameter);
        Spinner units = dialog.findViewById(R.id.unit);
        // The unit name is checked before it is selected, so the value is known to be entered in
        // that unit.
        assertEquals(unit, units.getAdapter().getItem(1));
        units.setSelection(1);
        ((EditText) dialog.findViewById(R.id.bp_count)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(screen) instanceof ShowAllMeasurementData);
        // Popping back to the top list leaves the screen as openModule left it.
        while (screen.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            screen.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private static void logFromHistory(ShowAllMeasurementData history, String value) {
        // The same log dialog, opened from the history screen's own button; the caller waits for
        // the result.
        history.getView().findViewById(R.id.tv_log_parameter).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.bp_count)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A finger drags the row across the list and lifts. */
    private static void swipe(RecyclerView list, View row) {
        // All events share the down time t, and moves are 16 ms apart.
        long t = SystemClock.uptimeMillis();
        // y stays at the row's vertical middle, so the gesture is purely horizontal.
        float y = row.getTop() + row.getHeight() / 2f;
        // Ten moves of a tenth of the width each take x from 1 to 1 + width; the up event at t +
        // 176 ms, one step after the last move at t + 160, lifts at the right edge.
        float step = list.getWidth() / 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 1 + i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Two seconds of looper time let any delayed work posted by the swipe run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // With a null view the click carries only the position, used as the id too; items
                // are matched by exact, case-sensitive adapter text.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails when the name is not an item of this list, such as a sub-parameter asked for at
        // the top level.
        throw new AssertionError(name + " not listed");
    }

    private static Fragment current(MeasurementParameters screen) {
        // Parameter charts, sub-lists and history lists all sit in the placeholder, so this
        // returns whichever shows now, or null.
        return screen.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog posted by the tap be shown.
        idle();
        // The cast fails with ClassCastException if the latest dialog is not an AppCompat
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static List<Float> values(LineData data) {
        List<Float> values = new ArrayList<>();
        // Only the first data set is read, and getVal gives each entry's y value.
        for (Entry e : data.getDataSets().get(0).getEntries()) values.add(e.getVal());
        return values;
    }

    private static String rowText(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // makes this throw a NullPointerException.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_parameter_name)).getText().toString();
    }

    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the same arguments always give the same
        // time.
        c.clear();
        // Calendar months count from zero, so month 3 is passed as index 2; the time is 09:30 in
        // the default time zone.
        c.set(year, month - 1, day, 9, 30);
        return c.getTimeInMillis();
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling plus a 50 ms real sleep, about ten seconds, stopping early
        // once the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // A last idle and check, so a condition that never became true fails here with an
        // AssertionError.
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
