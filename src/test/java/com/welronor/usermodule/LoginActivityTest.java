/*
 * Checks LoginActivity's sign-in as the user module sees it from a host app. A host activity first
 * hands its callbacks to UserDelegate, and only then is the login screen built. A registered phone
 * and PIN write the signed-in prefs, fill the profile fields, register for XMPP once and open home
 * through the host. Malformed input is refused on the screen itself. A wrong PIN shows the
 * backend's error dialog and leaves the registered flag unset.
 */
package com.welronor.usermodule;

import static com.welronor.usermodule.UserTestSupport.shows;
import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * This object counts the host calls, homeStarted and xmppRegistered, that the tests assert on.
     */
    private final UserTestSupport.HostCallbacks host = new UserTestSupport.HostCallbacks();
    private LoginActivity activity;

    @Before
    public void setUp() {
        UserTestSupport.configureHost();
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host callbacks are handed over before the login screen exists, so the screen can
        // report back through them.
        UserDelegate.getInstance("SampleDoctor", "1").gotoUserSelectActivity(hostActivity, host);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The helper fills both fields and taps sign_in; any result arrives later and has to be waited
     * for.
     */
    private void signIn(String phone, String pin) {
        ((EditText) activity.findViewById(R.id.phone_no)).setText(phone);
        ((EditText) activity.findViewById(R.id.pin)).setText(pin);
        activity.findViewById(R.id.sign_in).performClick();
    }

    /** The backend accepts the pair, the prefs are written, the profile fetched, home opened. */
    @Test
    public void loginWritesPrefsAndOpensHome() throws Exception {
        UserTestSupport.registerUser("9000000101", "4826", "Meera Iyer", "Female", "1988-03-14");
        signIn("9000000101", "4826");
        // homeStarted reaching 1 is the sign that the whole login has finished.
        waitFor(() -> host.homeStarted == 1);

        Context c = RuntimeEnvironment.getApplication();
        assertTrue(MyPrefs.getBoolean(c, "pref_registered", false));
        assertEquals("9000000101", MyPrefs.getString(c, "phone_id", ""));
        assertEquals("4826", MyPrefs.getString(c, "pref_pin", ""));
        assertFalse(MyPrefs.getString(c, "auth_token", "").isEmpty());
        assertEquals("Meera", MyPrefs.getString(c, "pref_first_name", ""));
        // The last name is stored under pref_last_class, and the date of birth is turned from
        // yyyy-MM-dd into dd-MM-yyyy.
        assertEquals("Iyer", MyPrefs.getString(c, "pref_last_class", ""));
        assertEquals("14-03-1988", MyPrefs.getString(c, "pref_student_dob", ""));
        assertEquals("Female", MyPrefs.getString(c, "pref_gender", ""));
        // This account gets the FREE pack, which is kept both in prefs and in the static
        // Constants.USER_PACK.
        assertEquals("FREE", MyPrefs.getString(c, "USER_PACK", ""));
        assertEquals("FREE", Constants.USER_PACK);
        // A single login must register for XMPP exactly once.
        assertEquals(1, host.xmppRegistered);
        assertTrue(activity.isFinishing());
    }

    /** A malformed number or PIN is refused on the screen, before any call. */
    @Test
    public void badNumberOrPinRefused() throws Exception {
        // Five digits is refused as a phone number; the next call uses a ten-digit number with a
        // two-digit PIN, which is refused as well.
        signIn("98765", "1234");
        waitFor(() -> shows(activity, "Enter valid Phone number"));
        signIn("9876543210", "12");
        waitFor(() -> shows(activity, "Invalid pin"));
        // After both refusals the button still reads Sign In and the registered flag stays unset.
        assertEquals("Sign In", ((TextView) activity.findViewById(R.id.sign_in)).getText().toString());
        assertFalse(MyPrefs.getBoolean(activity, "pref_registered", false));
    }

    /** A wrong PIN is refused by the backend and the error dialog is shown. */
    @Test
    public void wrongPinShowsErrorDialog() throws Exception {
        UserTestSupport.registerUser("9000000102", "4826", "Meera Iyer", "Female", "1988-03-14");
        signIn("9000000102", "4827");
        // The error comes as a support AlertDialog, and its text is read from the standard message
        // view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid username/password.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused PIN must not open home or mark the user registered.
        assertEquals(0, host.homeStarted);
        assertFalse(MyPrefs.getBoolean(activity, "pref_registered", false));
    }
}
