package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: a queue number for today's appointment, by scanning the hospital's QR code or from the QR entry's prompt. */
@RunWith(RobolectricTestRunner.class)
public class QueueNumberTest {

    @Before
    public void setUp() {
        morning();
    }

    @After
    public void tearDown() {
        restoreClock();
    }

    static RecyclerView list(AppointmentsVisitsParentFragment screen) {
        return AppointmentsListTest.listFragment(screen).getView().findViewById(R.id.recyclerView);
    }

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
        ActivityController<AppointmentsVisitsParentFragment> controller = Robolectric.buildActivity(
                AppointmentsVisitsParentFragment.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView rv = list(controller.get());
        waitFor("today's appointment", () -> rowCount(rv) == 1);

        rows(rv).get(0).findViewById(R.id.tv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        // The scanner covers the list while it runs: the list stops, and the result comes as it returns.
        controller.pause().stop().restart();
        shadowOf(controller.get()).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://app.example/queue/open/SampleDoctor")
                        .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        controller.resume();

        waitFor("the token", () -> showsToken(rows(rv).get(0)));
        assertEquals(View.GONE, rows(rv).get(0).findViewById(R.id.tv_scan).getVisibility());
    }

    @Test
    public void theQrEntryOffersATokenForTodaysAppointment() throws Exception {
        login("5550003502", "Omar", "Ali");
        book("5550100100", day(0));
        Activity host = host();
        AppointmentDelegate.getInstance("SampleDoctor", "1").showUserAppointmentsListWithQR(host, HostCallbacks.home(host), false);
        AppointmentsVisitsParentFragment screen = Robolectric.buildActivity(AppointmentsVisitsParentFragment.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Generate Queue Number", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Sample Doctor"));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView rv = list(screen);
        waitFor("the token", () -> rowCount(rv) == 1 && showsToken(rows(rv).get(0)));
    }
}
