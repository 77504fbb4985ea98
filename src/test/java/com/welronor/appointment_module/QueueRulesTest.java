/*
 * Opens the list through the QR entry point for two users. One has only tomorrow's appointment: a
 * notice appears, no prompt is shown, and the scan button shows a notice instead of starting the
 * scanner. The other has appointments today and six days out: a prompt naming Dr Alex Morgan
 * offers a queue number, and accepting it puts a token on that row only. openWithQr is the shared
 * way in for both.
 */
package com.welronor.appointment_module;

import static com.welronor.appointment_module.ApptTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Only today's appointment gets a queue number, and the QR entry offers it for the next upcoming one. */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {

    @Rule
    public final TestRule clock = morningClock();

    static AppointmentsVisitsParentFragment openWithQr(Activity host) {
        // The delegate starts the list on the host, and the screen is built from that recorded
        // intent so the test can reach its views.
        AppointmentDelegate.getInstance("SampleDoctor", "1").showUserAppointmentsListWithQR(host, HostCallbacks.home(host), false);
        return Robolectric.buildActivity(AppointmentsVisitsParentFragment.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anAppointmentOnAnotherDayGetsNoQueueNumber() throws Exception {
        login("5550003601", "Vera", "Lobo");
        book("5550100100", day(1));
        AppointmentsVisitsParentFragment screen = openWithQr(host());
        View list = AppointmentsListTest.listFragment(screen).getView();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor("the appointment", () -> rowCount(rv) == 1);
        // The notice appears without any tap, once the list is open through the QR entry.
        waitFor("the notice", () -> allText(list).contains("not scheduled for today"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        rows(rv).get(0).findViewById(R.id.tv_scan).performClick();
        waitFor("the scan notice", () -> allText(list).contains("Selected appointment is not scheduled for today"));
        // Drains every intent the screen started for a result: each call removes one and the loop
        // ends at null, so no tap may have launched the scanner; with none started the body never
        // runs and the check passes.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("com.journeyapps.barcodescanner.CaptureActivity", started.intent.getComponent().getClassName());
        }
        assertFalse(QueueNumberTest.showsToken(rows(rv).get(0)));
    }

    @Test
    public void theQrEntryPromptsForTheNextAppointmentWhenALaterOneExists() throws Exception {
        login("5550003602", "Ivan", "Roy");
        book("5550100199", day(0));
        book("5550100100", day(6));
        AppointmentsVisitsParentFragment screen = openWithQr(host());
        // The prompt comes up by itself after the screen opens, and getLatestAlertDialog stays
        // null until then.
        waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Generate Queue Number", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Dr Alex Morgan"));

        // Accepting the prompt generates the number for the appointment it names.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView rv = QueueNumberTest.list(screen);
        // The token is expected on row 1, the row naming Dr Alex Morgan, while row 0 must stay
        // without one.
        waitFor("the token", () -> rowCount(rv) == 2 && QueueNumberTest.showsToken(rows(rv).get(1)));
        List<View> rows = rows(rv);
        assertEquals("Dr Alex Morgan", text(rows.get(1), R.id.tv_doctor_name));
        assertFalse(QueueNumberTest.showsToken(rows.get(0)));
    }
}
