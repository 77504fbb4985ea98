/*
 * Opens the visits tab for a user with two visits, the first already rated five, and checks that
 * tapping the rated card shows no dialog at all while tapping the unrated one opens the feedback
 * dialog with its rating bar.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Feedback is offered only on a visit that has none. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRuleTest {

    @Test
    public void aRatedVisitOffersNoFeedbackAndAnUnratedOneDoes() {
        login("5550002002", "Tara", "Bose");
        RecyclerView rv = VisitsTest.visits(AppointmentsListTest.openList(host()));
        waitFor("the visits", () -> rowCount(rv) == 2);
        List<View> rows = rows(rv);
        assertEquals("5\u2B50", text(rows.get(0), R.id.tv_rating));

        rows.get(0).findViewById(R.id.card_visits).performClick();
        // Null means no dialog has been shown in this test so far, so the rated card opened
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());

        rows.get(1).findViewById(R.id.card_visits).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar));
    }
}
