/*
 * Drives the caregiver path of the treatment builder from start to finish under Robolectric. The
 * list's menu opens the builder, BuilderSteps fills and submits it, and confirming on the review
 * fragment either asks for the patient's phone number and one-time code or, once the plan's single
 * care treatment is used, does nothing. Both tests share one opening sequence, reviewCareTreatment
 * then confirm, and differ only in the careTreatmentCount preference set before it. The assertions
 * then read what the flow left behind: preferences, the device's tasks, scheduled alarms and the
 * server's copy.
 */
package com.telrerio.modules.treatmentmodule.ui;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.app;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.idle;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.nextStarted;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.post;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.serverTreatment;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.start;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.tasks;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.fill;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.proceed;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.naviahelp.MyPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CareTreatmentTest {

    /** The caregiver menu's builder, filled and reviewed. */
    private static TreatmentBuilder reviewCareTreatment(String name) throws Exception {
        // The builder can only be reached through the list's caregiver menu item, so the list is
        // started first and the builder is launched from the intent that the click started.
        CurrentTreatments list = start(new Intent(app(), CurrentTreatments.class));
        shadowOf(list).clickMenuItem(R.id.become_caregiver);
        TreatmentBuilder b = start(nextStarted(list));
        fill(b, name, "Metformin 500");
        // After proceed, the placeholder holds the review fragment, which confirm expects to find
        // there.
        proceed(b);
        return b;
    }

    private static void confirm(TreatmentBuilder b) {
        // Looks up confirm_treatment in the fragment now shown, so it must run after proceed has
        // put the review fragment in place.
        shown(b).getView().findViewById(R.id.confirm_treatment).performClick();
        idle();
    }

    /** The patient's number, then the OTP sent to it; the treatment is saved without reminders. */
    @Test
    public void careTreatmentNeedsThePatientsOtp() throws Exception {
        logIn("5550170301");
        TreatmentBuilder b = reviewCareTreatment("Dad's sugar");
        confirm(b);
        AlertDialog number = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.enter_phone)).setText("5550179301");
        number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The number dialog stays the latest dialog until the request answers, so the test waits
        // for the dialog that has an otp field to replace it.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // The stand-in sends the same code again while it is valid.
        String otp = new JSONObject(post("https://app.example/api/send_otp",
                new JSONObject().put("phone_number", "5550179301"))).getString("OTP");

        ((EditText) otpDialog.findViewById(R.id.otp)).setText("0000");
        // A wrong code is tried first, so the test also shows that the dialog stays open for
        // another try.
        otpDialog.findViewById(R.id.save_dialog).performClick();
        idle();
        assertTrue(otpDialog.isShowing());   // "Enter valid otp."
        ((EditText) otpDialog.findViewById(R.id.otp)).setText(otp);
        otpDialog.findViewById(R.id.save_dialog).performClick();
        // Switching to MyTreatmentsParent marks that the right code was accepted and the save has
        // finished.
        waitUntil(() -> shown(b) instanceof MyTreatmentsParent);

        // Three tasks follow from the filled form: one morning dose a day for three days, 3 × 1 =
        // 3. A repeat type of -1 on each task and no pending alarm show that the treatment is
        // saved without reminders on this phone.
        assertEquals(1, MyPrefs.getInt(app(), "careTreatmentCount", 0));
        assertEquals(3, tasks("Dad's sugar").size());
        for (Task t : tasks("Dad's sugar")) assertEquals(-1, t.getRepeatType());
        AlarmManager alarms = (AlarmManager) b.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The patient's number is kept under the treatment's name plus ':number'.
        // CurrentTreatmentsTest uses this same key to leave a row out of the list.
        assertEquals("5550179301", MyPrefs.getString(app(), "Dad's sugar:number", ""));

        // the list's sync keeps it the cared person's, out of the user's own list
        start(new Intent(app(), CurrentTreatments.class));
        // The first list start syncs from the server. The test waits until that sync has written
        // the treatment's own preference, then checks that the sync did not overwrite the
        // patient's number.
        waitUntil(() -> !MyPrefs.getString(app(), "Dad's sugar", "").isEmpty());
        assertEquals("5550179301", MyPrefs.getString(app(), "Dad's sugar:number", ""));
        CurrentTreatments again = start(new Intent(app(), CurrentTreatments.class));
        // A second list shows only the empty message, so the care treatment is not among the
        // user's own rows.
        waitUntil(() -> again.findViewById(R.id.big_no_message).getVisibility() == View.VISIBLE);
    }

    /** On the FREE plan a second care treatment is not started: no number is asked, nothing is saved. */
    @Test
    public void freePlanAllowsOneCareTreatment() throws Exception {
        logIn("5550170302");
        // Setting the count to 1 marks the one free care treatment as used before the builder
        // opens.
        MyPrefs.putInt(app(), "careTreatmentCount", 1);
        TreatmentBuilder b = reviewCareTreatment("Mum's pressure");
        // Kept to prove that confirming opens no dialog: the latest dialog must be the same object
        // afterwards.
        Dialog before = ShadowDialog.getLatestDialog();
        confirm(b);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The review fragment stays shown, and neither the server nor the device holds the
        // treatment.
        assertTrue(shown(b) instanceof YourTreatment);
        assertNull(serverTreatment("Mum's pressure"));
        assertEquals(0, tasks("Mum's pressure").size());
    }
}
