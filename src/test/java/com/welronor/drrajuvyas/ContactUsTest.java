/*
 * Fills the support form in ContactUsFragment, which runs as an activity, and presses send. It
 * then opens the chooser intent the click started and checks the wrapped mail intent's type,
 * recipient, subject and body.
 */
package com.welronor.drrajuvyas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ContactUsFragment (an activity) sends its mail through a chooser. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void sendComposesTheSupportMail() {
        // setupActivity brings the activity through its lifecycle to resumed, so its views and
        // listeners are in place before the form is filled.
        ContactUsFragment activity = Robolectric.setupActivity(ContactUsFragment.class);
        ((Spinner) activity.findViewById(R.id.subject_line)).setSelection(1);
        // Draining the main looper runs any posted spinner-selection callback before the message
        // is typed and sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.Feedback_message)).setText("The app logs me out");
        activity.findViewById(R.id.send_button).performClick();

        // The send click starts a chooser, not the mail intent itself, so the mail is read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@clinic-support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is expected to be the spinner entry at position 1.
        assertEquals("Issue Faced", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The app logs me out", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
