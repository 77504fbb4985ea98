/*
 * Walks through sign-up, where each step is a fragment in the placeholder and tv_next moves on.
 * The steps are number, name, date of birth, gender and PIN. One test finishes the walk, then
 * checks the stored preferences and that a login with the new PIN succeeds. The other enters a
 * date of birth ten years back and checks that the walk stops there. setUp sets the host
 * configuration before building the activity.
 */
package com.welronor.usermodule;

import static com.welronor.usermodule.UserTestSupport.idle;
import static com.welronor.usermodule.UserTestSupport.shows;
import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpWalkThroughTest {

    private SignUpWalkThroughActivity activity;

    @Before
    public void setUp() {
        UserTestSupport.configureHost();
        activity = Robolectric.buildActivity(SignUpWalkThroughActivity.class).setup().get();
    }

    /**
     * Lookups go through the placeholder's current fragment, because tv_next is used on several
     * steps.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Idles after the click so the step's fragment transaction is done before the next lookup.
     */
    private void next() {
        view(R.id.tv_next).performClick();
        idle();
    }

    /** Number, name, then a date of birth picked in the date picker. */
    private void enterUntilDateOfBirth(String number, int year, int month, int day) {
        type(R.id.et_number, number);
        next();
        type(R.id.et_name, "Kiran");
        type(R.id.et_last_name, "Rao");
        next();
        assertTrue(current() instanceof FragmentDateOfBirth);
        view(R.id.tv_age).performClick();
        idle();
        // The picker lives in the framework fragment manager, not the support one, under the tag
        // "DatePickerDialog".
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // Months are zero-based here: month 4 with day 20 in 1990 is shown as "20/05/1990".
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /** The walkthrough registers the user, shows the finish step, and the user can log in. */
    @Test
    public void walkthroughRegistersUserWhoCanLogIn() throws Exception {
        enterUntilDateOfBirth("9000000201", 1990, 4, 20);
        assertEquals("20/05/1990", ((TextView) view(R.id.tv_age)).getText().toString());
        next();
        view(R.id.rb_female).performClick();
        next();
        assertTrue(current() instanceof FragmentPinConfirm);
        type(R.id.et_pin, "5731");
        type(R.id.et_confirm_pin, "5731");
        // The last step is not followed by idle(): registration finishes later, so the test waits
        // up to 10 s for the finish step.
        view(R.id.tv_next).performClick();
        waitFor(() -> current() instanceof SignUpFinishFragment);

        assertEquals("9000000201", MyPrefs.getString(activity, "phone_id", ""));
        assertEquals("Female", MyPrefs.getString(activity, "pref_gender", ""));
        // The PIN serves as the login password.
        assertEquals("SUCCESS", UserTestSupport.loginResult("9000000201", "5731"));
    }

    /** Someone younger than 18 can't go past the date of birth. */
    @Test
    public void underEighteenRefused() {
        // The date is computed from today, so the entered age is about ten whatever the run date,
        // always under 18.
        Calendar tenYearsAgo = Calendar.getInstance();
        tenYearsAgo.add(Calendar.YEAR, -10);
        enterUntilDateOfBirth("9000000202", tenYearsAgo.get(Calendar.YEAR), 0, 15);
        next();
        // shows looks for a visible TextView in the window with exactly this text.
        assertTrue(shows(activity, "Age should be greater than 18 years"));
        assertTrue(current() instanceof FragmentDateOfBirth);
    }
}
