/*
 * Walks the PIN reset that starts from the login screen's link. ForgotPassword takes a phone
 * number and a new PIN twice, then shows a dialog asking for the OTP. The correct OTP, read from
 * the backend's state for that number, finishes the screen and returns to login, after which only
 * the new PIN logs in. A wrong OTP shows an error, starts nothing and leaves the old PIN working.
 * Each test registers its own number, so their PINs never collide.
 */
package com.welronor.usermodule;

import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * requestOtp sets this field so that the tests can inspect the screen it built.
     */
    private ForgotPassword activity;

    @Before
    public void setUp() {
        // The host is configured before any screen of the module starts.
        UserTestSupport.configureHost();
    }

    /** From the login screen's link: asks for a new PIN, and waits for the OTP dialog. */
    private Dialog requestOtp(String phone, String newPin) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pass).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Building the screen from the recorded intent starts it the way the login link would.
        activity = Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
        assertEquals("Forgot Password", activity.getSupportActionBar().getTitle().toString());
        ((EditText) activity.findViewById(R.id.phone_no)).setText(phone);
        ((EditText) activity.findViewById(R.id.pin)).setText(newPin);
        ((EditText) activity.findViewById(R.id.confirm_pin)).setText(newPin);
        // On this screen, the button with id sign_in submits the reset request.
        activity.findViewById(R.id.sign_in).performClick();
        // A dialog alone is not enough, because it must be the one holding the otp field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The OTP sent to the phone confirms the new PIN, which then logs in. */
    @Test
    public void otpResetsPinAndNewPinLogsIn() throws Exception {
        UserTestSupport.registerUser("9000000301", "1111", "Ravi Kumar", "Male", "1975-01-20");
        Dialog dialog = requestOtp("9000000301", "2468");
        ((EditText) dialog.findViewById(R.id.otp)).setText(UserTestSupport.standInState("UserApi", "OTPS", "9000000301"));
        // The save_dialog button confirms the OTP typed just above.
        dialog.findViewById(R.id.save_dialog).performClick();
        // The screen finishing marks success, so the login intent is read only after that.
        waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // loginResult asks the backend, which shows that the new PIN is accepted and the old one
        // refused.
        assertEquals("SUCCESS", UserTestSupport.loginResult("9000000301", "2468"));
        assertEquals("FAILURE", UserTestSupport.loginResult("9000000301", "1111"));
    }

    /** A wrong OTP is refused and the PIN stays as it was. */
    @Test
    public void wrongOtpRefused() throws Exception {
        UserTestSupport.registerUser("9000000302", "1111", "Ravi Kumar", "Male", "1975-01-20");
        Dialog dialog = requestOtp("9000000302", "2468");
        String otp = UserTestSupport.standInState("UserApi", "OTPS", "9000000302");
        // This picks a value that differs from the real OTP: 0000, or 1111 when the real OTP is
        // itself 0000.
        String wrong = otp.equals("0000") ? "1111" : "0000";
        ((EditText) dialog.findViewById(R.id.otp)).setText(wrong);
        dialog.findViewById(R.id.save_dialog).performClick();
        // The refusal arrives as a support AlertDialog, which then becomes the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        assertEquals("Enter valid otp.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A refused OTP must not start any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("SUCCESS", UserTestSupport.loginResult("9000000302", "1111"));
        assertEquals("FAILURE", UserTestSupport.loginResult("9000000302", "2468"));
    }
}
