/*
 * Books today's appointment, opens the list through the delegate, taps the row's scan button and
 * feeds a QR result back to the list as if the scanner activity had returned, then waits for the
 * row to show a queue number in place of the scan button. list and showsToken are also used by
 * QueueRulesTest.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A queue number for today's appointment by scanning the hospital's QR code (the QR entry's prompt: QueueRulesTest). */
@RunWith(RobolectricTestRunner.class)
public class QueueNumberTest {

    @Rule
    public final TestRule clock = morningClock();

    /**
     * The appointments RecyclerView inside the screen's list fragment; the screen must already be
     * set up so the fragment has its view.
     */
    static RecyclerView list(AppointmentsVisitsParentFragment screen) {
        return AppointmentsListTest.listFragment(screen).getView().findViewById(R.id.recyclerView);
    }

    /**
     * True only when the status label is visible and its text is one or more digits: "7" or "12"
     * is a token, while an empty label or any text with letters is not.
     */
    static boolean showsToken(View row) {
        View status = row.findViewById(R.id.tv_status);
        return status.getVisibility() == View.VISIBLE && text(row, R.id.tv_status).matches("\\d+");
    }

    @Test
    public void scanningTheHospitalCodeGivesTodaysAppointmentAToken() throws Exception {
        login("5550003501", "Sara", "Khan");
        book("5550100100", day(0));
        Activity host = host();
        AppointmentDelegate.getInstance("SampleDoctor", "1").showUserAppointmentsList(host, HostCallbacks.home(host), true, false);
        // The controller is kept, not just the activity, so the test can drive the lifecycle
        // around the scan result below.
        ActivityController<AppointmentsVisitsParentFragment> controller = Robolectric.buildActivity(
                AppointmentsVisitsParentFragment.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView rv = list(controller.get());
        waitFor("today's appointment", () -> rowCount(rv) == 1);

        rows(rv).get(0).findViewById(R.id.tv_scan).performClick();
        // The scan button starts the scanner for a result, so it is read from the for-result queue
        // and its intent reused as the request when the result is delivered.
        ShadowActivity.IntentForResult scan = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        // The scanner covers the list while it runs: the list stops, and the result comes as it returns.
        controller.pause().stop().restart();
        shadowOf(controller.get()).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://app.example/queue/open/SampleDoctor")
                        .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Resuming only after the result is delivered follows the order Android uses when an
        // activity comes back to the foreground.
        controller.resume();

        waitFor("the token", () -> showsToken(rows(rv).get(0)));
        // Once a token shows, the row also hides its scan button.
        assertEquals(View.GONE, rows(rv).get(0).findViewById(R.id.tv_scan).getVisibility());
    }
}
