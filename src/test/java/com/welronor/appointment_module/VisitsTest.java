/*
 * Covers the visits tab and VisitFeedbackDelegate. One test reads a user's visit, submits feedback
 * through the dialog and finds the rating on the restarted list; the other stores two visits
 * through the delegate and reads the Room database by name to find only the newer one. visits is
 * also used by FeedbackRuleTest.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.persistence.room.Room;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The visits tab, feedback for a visit without one, and the newest visit kept in Room. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {

    @Before
    public void setUp() throws Exception {
        // The delegate keeps its Room database in statics; each test's application gets its own.
        for (String name : new String[]{"delegate", "db"}) {
            Field f = VisitFeedbackDelegate.class.getDeclaredField(name);
            f.setAccessible(true);
            // A null target is valid only for static fields; if either field is renamed or not
            // static, this throws and setup fails.
            f.set(null, null);
        }
    }

    /**
     * The tabs are fragments of the screen, and the one that is a VisitsActivity holds the visits
     * RecyclerView; this throws when no such fragment is attached.
     */
    static RecyclerView visits(AppointmentsVisitsParentFragment screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof VisitsActivity) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no visits tab");
    }

    @Test
    public void feedbackForAVisitIsPostedAndTheVisitThenShowsItsRating() {
        login("5550002001", "Uma", "Pillai");
        AppointmentsVisitsParentFragment screen = AppointmentsListTest.openList(host());
        RecyclerView rv = visits(screen);
        waitFor("the visit", () -> rowCount(rv) == 1);
        View row = rows(rv).get(0);
        assertEquals("03/11/2026", text(row, R.id.tv_date));
        assertEquals("Dr. Sample Doctor", text(row, R.id.tv_doctor_name));
        // An empty rating label marks a visit without feedback.
        assertEquals("", text(row, R.id.tv_rating));

        row.findViewById(R.id.card_visits).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("How was your visit?", text(dialog.getWindow().getDecorView(), R.id.question_string));
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.feedback_comment)).setText("Kind and quick.");
        ((CheckBox) dialog.findViewById(R.id.anonymously)).setChecked(true);
        // Submitting rating 4, a comment and the anonymous flag posts the feedback, after which
        // the screen restarts itself.
        dialog.findViewById(R.id.submit).performClick();

        waitFor("the list to restart", screen::isFinishing);
        // The restarted screen is built from the intent the old one started and lists the visit
        // with its new rating.
        AppointmentsVisitsParentFragment again = Robolectric.buildActivity(AppointmentsVisitsParentFragment.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView rated = visits(again);
        waitFor("the rated visit", () -> rowCount(rated) == 1);
        assertEquals("4\u2B50", text(rows(rated).get(0), R.id.tv_rating));
    }

    @Test
    public void storeNewVisitKeepsOnlyTheNewestVisit() {
        VisitFeedbackDelegate delegate = VisitFeedbackDelegate.getInstance("SampleClinicApp", "1");
        Visit first = new Visit();
        first.setPk("8001");
        first.setDoctor_name("Sample Doctor");
        // The first visit has no date, time or message while the second is complete, and only the
        // second must remain.
        delegate.storeNewVisit(first);
        Visit second = new Visit();
        second.setPk("9002");
        second.setDoctor_name("Dr Alex Morgan");
        second.setDate("12/12/2026");
        second.setTime("10:30");
        second.setRecommendationMessage("How was your visit?");
        delegate.storeNewVisit(second);

        // Opens the same database file by its name; main-thread queries are allowed because Room
        // refuses them otherwise and this test runs on the main thread.
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "database-name")
                .allowMainThreadQueries().build();
        // The last visit carries the second visit's fields, as storing a new one is expected to
        // keep only the newest.
        Visit kept = db.visitFeedbackDao().getLastVisit();
        assertEquals("9002", kept.getPk());
        assertEquals("Dr Alex Morgan", kept.getDoctor_name());
        assertEquals("How was your visit?", kept.getRecommendationMessage());
        db.close();
    }
}
