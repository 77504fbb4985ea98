/*
 * Opens the profile hub the way a host app does and checks what it shows and saves.
 * UserDelegate.launchUserProfile is called from a plain activity, and the hub is then built from
 * the intent that launch started. The test checks three things. The body-vitals card must hand off
 * to the host's callback. The profile card must show the signed-in user in the placeholder
 * fragment. An edited first name must be shown and stored.
 */
package com.welronor.usermodule;

import static com.welronor.usermodule.UserTestSupport.idle;
import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedicalProfileTest {

    /** The hub opens the profile from the backend, and an edit is saved and shown. */
    @Test
    public void profileIsShownAndEdited() throws Exception {
        UserTestSupport.configureHost();
        UserTestSupport.loggedInUser(RuntimeEnvironment.getApplication(), "9000000601", "2718", "Vikram Shah", "Male", "1979-11-30");
        UserTestSupport.HostCallbacks host = new UserTestSupport.HostCallbacks();
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UserDelegate.getInstance("SampleDoctor", "1").launchUserProfile(hostActivity, host);
        // Robolectric records the started intent instead of running it, so the hub is built from
        // that intent and gets whatever extras the launch put in it.
        MedicalProfile hub = Robolectric.buildActivity(MedicalProfile.class, shadowOf(hostActivity).getNextStartedActivity()).setup().get();

        hub.findViewById(R.id.card_body_vitals).performClick();
        // The hub does not open vitals itself: the click only reaches the host callback, which
        // counts exactly one call.
        assertEquals(1, host.bodyVitalsOpened);

        hub.findViewById(R.id.card_user_profile).performClick();
        // The profile loads asynchronously, so the test waits for both the fragment and its
        // filled-in name.
        waitFor(() -> current(hub) instanceof UserProfile && "Vikram Shah".equals(text(hub, R.id.user_name)));
        // The dob given as "1979-11-30" is expected back reversed as "30-11-1979".
        assertEquals("30-11-1979", text(hub, R.id.user_dob));
        assertEquals("9000000601", text(hub, R.id.user_phone));

        current(hub).getView().findViewById(R.id.fab_profile_edit).performClick();
        idle();
        assertTrue(current(hub) instanceof UserProfileEdit);
        ((EditText) current(hub).getView().findViewById(R.id.et_first_name)).setText("Vikas");
        current(hub).getView().findViewById(R.id.tv_save).performClick();
        // The new first name is joined with the unchanged last name, giving "Vikas Shah".
        waitFor(() -> current(hub) instanceof UserProfile && "Vikas Shah".equals(text(hub, R.id.user_name)));
        assertEquals("Vikas", MyPrefs.getString(hub, "pref_first_name", ""));
    }

    private static Fragment current(MedicalProfile hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    private static String text(MedicalProfile hub, int id) {
        Fragment f = current(hub);
        // Returns null while no fragment or view exists yet, so waitFor conditions stay false
        // instead of throwing.
        return f == null || f.getView() == null ? null : ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
