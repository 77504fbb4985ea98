/*
 * Exercises switching the signed-in account to a linked family member and back through
 * FamilyMemberActivity. The screen is opened the way a host app opens it: a plain host activity
 * calls UserDelegate, and the intent left on that host is used to build the screen. Each switch is
 * observed through the host counter splashRestarted and the prefs it rewrites, so the second
 * switch must bring the count to 2.
 */
package com.welronor.usermodule;

import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberActivityTest {

    /**
     * One instance serves both opens in the test, so its counters add up across the two switches.
     */
    private final UserTestSupport.HostCallbacks host = new UserTestSupport.HostCallbacks();

    private FamilyMemberActivity open() throws Exception {
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The delegate starts the screen through the host activity, so the intent is read from the
        // host's queue.
        UserDelegate.getInstance("SampleDoctor", "1").startFamilyMemberActivity(hostActivity, host);
        FamilyMemberActivity activity = Robolectric.buildActivity(FamilyMemberActivity.class,
                shadowOf(hostActivity).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Both linked members must be in the adapter and at least one row laid out before any row
        // is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The linked members are listed; switching to one and back changes the signed-in account. */
    @Test
    public void switchToMemberAndBack() throws Exception {
        UserTestSupport.configureHost();
        UserTestSupport.loggedInUser(RuntimeEnvironment.getApplication(), "9000000501", "1357", "Anil Mehta", "Male", "1980-02-01");

        FamilyMemberActivity activity = open();
        // While the main account is active, the header's switch button reads YOUR CURRENT ACCOUNT.
        assertEquals("YOUR CURRENT ACCOUNT", text(activity.getWindow().getDecorView(), R.id.tv_switch_to_account));
        View riya = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Riya Mehta", text(riya, R.id.tv_name));
        assertEquals("2012-06-15", text(riya, R.id.tv_dob));
        assertEquals("Female", text(riya, R.id.tv_gender));

        // The switch rewrites the prefs to the member and restarts at the splash through the host,
        // which raises splashRestarted to 1.
        riya.findViewById(R.id.tv_switch_to_account).performClick();
        waitFor(() -> host.splashRestarted == 1);
        assertEquals("9000000511", MyPrefs.getString(activity, "phone_id", ""));
        assertEquals("Riya", MyPrefs.getString(activity, "pref_first_name", ""));
        // The date of birth stored in prefs uses dd-MM-yyyy, while the row above shows it as
        // yyyy-MM-dd.
        assertEquals("15-06-2012", MyPrefs.getString(activity, "pref_student_dob", ""));

        // After reopening, the member's row is marked active and disabled, so only the header
        // button can switch.
        FamilyMemberActivity again = open();
        View main = again.findViewById(R.id.tv_switch_to_account);
        View riyaRow = ((RecyclerView) again.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("ACTIVE ACCOUNT", text(riyaRow, R.id.tv_switch_to_account));
        assertFalse(riyaRow.findViewById(R.id.tv_switch_to_account).isEnabled());
        // Switching back must restore the main account's phone, PIN and first name.
        main.performClick();
        waitFor(() -> host.splashRestarted == 2);
        assertEquals("9000000501", MyPrefs.getString(again, "phone_id", ""));
        assertEquals("1357", MyPrefs.getString(again, "pref_pin", ""));
        assertEquals("Anil", MyPrefs.getString(again, "pref_first_name", ""));
    }
}
