package com.welronor.drrajuvyas;

import static com.welronor.drrajuvyas.HomeTestSupport.PHONE;
import static com.welronor.drrajuvyas.HomeTestSupport.context;
import static com.welronor.drrajuvyas.HomeTestSupport.http;
import static com.welronor.drrajuvyas.HomeTestSupport.signIn;
import static com.welronor.drrajuvyas.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the main shell, its tiles, push registration, the options menu and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity startHome() {
        signIn(PHONE);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static boolean visible(HomeActivity activity, String tag) {
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackTwiceLeavesFromHome() throws Exception {
        final HomeActivity activity = startHome();
        waitFor(() -> visible(activity, "HOME_FRAGMENT"));
        assertEquals("HELLO, Asha", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation_view);
        navigation.setSelectedItemId(R.id.img_news);
        waitFor(() -> visible(activity, "CONTENT_FRAGMENT"));
        navigation.setSelectedItemId(R.id.img_profile);
        waitFor(() -> visible(activity, "USERPROFILE_FRAGMENT"));

        activity.onBackPressed();
        waitFor(() -> visible(activity, "HOME_FRAGMENT"));
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit the app", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void tilesOpenWhatTheyName() throws Exception {
        final HomeActivity activity = startHome();
        waitFor(() -> visible(activity, "HOME_FRAGMENT"));
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.rl_treatment).performClick();
        assertEquals(TreatmentsVaccinationsClass.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.rl_upcoming_activities).performClick();
        assertEquals("com.welronor.drrajuvyas.health_activity.ui.UpcomingActivity", nextStarted(activity));
        activity.findViewById(R.id.rl_appointments).performClick();
        assertEquals("com.welronor.appointment_module.AppointmentsVisitsParentFragment", nextStarted(activity));
        activity.findViewById(R.id.rl_my_profile).performClick();
        assertEquals("com.welronor.body_vital_module.MeasurementParameters", nextStarted(activity));
        activity.findViewById(R.id.video_consultation).performClick();
        assertEquals(AboutPartner.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.rl_chat).performClick();
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageOptionsFragment.class.getName(), messages.getComponent().getClassName());
        assertEquals("SampleDoctor", messages.getStringExtra("appName"));
    }

    @Test
    public void pushTokenGoesToTheMessagingServer() throws Exception {
        HomeActivity activity = startHome();
        // Play services are missing under Robolectric, so HomeActivity toasts instead of starting
        // the registration service; run it here as it would run.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onHandleIntent(new Intent(activity, GCMIntentService.class));

        final String token = MyPrefs.getString(context(), FirebaseConstants.PREF_FIREBASE_TOKEN, "");
        assertFalse(token.isEmpty());
        final String url = "https://clinicapp.example/messaging/gcm_register?username=" + PHONE;
        waitFor(() -> {
            JSONObject answer = new JSONObject(http("GET", url, null));
            return answer.has("data") && token.equals(answer.getJSONObject("data").getString("reg_id"));
        });
        JSONObject registration = new JSONObject(http("GET", url, null)).getJSONObject("data");
        assertEquals("Asha", registration.getString("name"));
        assertEquals(PHONE, registration.getString("dev_id"));
    }

    @Test
    public void optionsMenuOpensDoctorProfileAndLogsOut() throws Exception {
        HomeActivity activity = startHome();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.info));
        assertNotNull(menu.findItem(R.id.logout));

        shadowOf(activity).clickMenuItem(R.id.info);
        assertEquals(DoctorProfileActivity.class.getName(), nextStarted(activity));

        shadowOf(activity).clickMenuItem(R.id.logout);
        assertTrue(activity.isFinishing());
        assertFalse(MyPrefs.getBoolean(context(), "pref_registered", true));
        assertTrue(MyPrefs.getBoolean(context(), "opened_once", false));
        assertEquals("", MyPrefs.getString(context(), "phone_id", ""));
        assertEquals("", MyPrefs.getString(context(), "auth_token", ""));
        assertTrue(MyPrefs.contains(context(), "version_code"));
    }
}
