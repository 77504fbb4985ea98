/*
 * Exercises HomeActivity under Robolectric. Each test seeds shared preferences through signIn or
 * UserTestSupport, and sometimes local tasks or a server-side booking. It then builds the activity
 * with home() and polls with waitFor until asynchronous loads settle, before asserting on views,
 * started intents, toasts and preferences. The controller field keeps the last HomeActivity built
 * so the @After hook can pause and stop it. Started activities are popped one at a time from the
 * shadow's queue, so every class-name assertion depends on the order of the clicks before it.
 */
package com.welronor.drrajuvyas;

import static com.welronor.drrajuvyas.HomeTestSupport.PHONE;
import static com.welronor.drrajuvyas.HomeTestSupport.context;
import static com.welronor.drrajuvyas.HomeTestSupport.http;
import static com.welronor.drrajuvyas.HomeTestSupport.signIn;
import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.usermodule.UserTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** The main shell, its tiles, push registration, the options menu and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Assigned only by home(), so it stays null in tests that never build a HomeActivity. Each
     * call replaces it, so only the latest activity is paused in leaveHome.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * setup() drives create, start, post-create, resume and visible, so the returned activity is
     * resumed and its loads have already begun.
     */
    private HomeActivity home() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /**
     * Preferences are written before the activity is built, so it sees a signed-in user from its
     * first lifecycle call.
     */
    private HomeActivity startHome() {
        signIn(PHONE);
        return home();
    }

    /**
     * LocalBroadcastManager outlives the test's application here, so a HomeActivity left resumed
     * would still hear the next test's "RegistrationSuccess": pause it as leaving it would.
     */
    @After
    public void leaveHome() {
        // Null in tests that only build other activities, such as the about and doctor profile
        // test.
        if (controller != null) {
            controller.pause().stop();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls yield successive
     * starts. An empty queue gives null here rather than a NullPointerException.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * A fragment that is found by tag but hidden still counts as not visible, so waitFor keeps
     * polling until a tab switch has really shown it.
     */
    private static boolean visible(HomeActivity activity, String tag) {
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackTwiceLeavesFromHome() throws Exception {
        // The profile tab asks the server for the user's profile, so this user is a real one.
        HomeTestSupport.appStarted();
        UserTestSupport.configureHost();
        UserTestSupport.loggedInUser(context(), "5550199004", "1111", "Asha Rao", "Female", "1990-04-02");
        final HomeActivity activity = home();
        waitFor(() -> visible(activity, "HOME_FRAGMENT"));
        // The greeting carries only the first name after the "HELLO, " prefix.
        assertEquals("HELLO, Asha", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation_view);
        navigation.setSelectedItemId(R.id.img_news);
        waitFor(() -> visible(activity, "CONTENT_FRAGMENT"));
        navigation.setSelectedItemId(R.id.img_profile);
        waitFor(() -> visible(activity, "USERPROFILE_FRAGMENT"));

        // The first back press from the profile tab returns to the home tab rather than leaving
        // the activity.
        activity.onBackPressed();
        waitFor(() -> visible(activity, "HOME_FRAGMENT"));
        // From the home tab the first back press only shows a toast; the next one leaves.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit the app", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // Leaving is checked through the started intent, which must carry the launcher's home
        // category.
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void tilesOpenWhatTheyName() throws Exception {
        final HomeActivity activity = startHome();
        waitFor(() -> visible(activity, "HOME_FRAGMENT"));
        // Drops any starts queued during setup, so each nextStarted below belongs to the tile
        // clicked just before it.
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
        // The chat intent is kept whole so its "appName" extra can be checked as well as its
        // target class.
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageOptionsFragment.class.getName(), messages.getComponent().getClassName());
        assertEquals("SampleDoctor", messages.getStringExtra("appName"));
    }

    @Test
    public void pagerShowsTheNextTreatmentTaskAndTheNextAppointment() throws Exception {
        String phone = "5550199003";
        // Emptied first so that only the two tasks added below compete for the treatment page.
        TasksDataSource tasks = TasksDataSource.getInstance(context());
        tasks.deleteAllTasks();
        long now = System.currentTimeMillis();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Tomorrow at 08:00 in the JVM's default zone, as epoch millis, so the shown time reads
        // "08:00 AM" whatever zone the machine uses.
        long tomorrowAt8 = tomorrow.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Task 1 is due 86 400 000 ms (one day) after task 2, so task 2 (Paracetamol, tomorrow
        // 08:00) is the next task and is the one the first page must show.
        tasks.addTask(new Task(1, "Fever care", false, 0, 0, true, false, false, 0, 0, now, now,
                tomorrowAt8 + 86400000L, "fever-care", "Cough syrup", false, null, null));
        tasks.addTask(new Task(2, "Fever care", false, 0, 0, true, false, false, 0, 0, now, now,
                tomorrowAt8, "fever-care", "Paracetamol", false, null, null));
        // The booking the appointment screens would post for this patient.
        http("POST", "https://booking.example/appointment/booking", "{\"origin\":\"patient\",\"for_patient\":\"" + phone
                + "\",\"for_doctor\":\"5550100100\",\"patient_name\":\"Asha Rao\",\"start_date\":\"" + tomorrow
                + "\",\"department_username\":\"sampledoctor_general\",\"booking_time\":\"11:00-11:30\",\"from_type\":\"SampleDoctor\"}");
        // Signed in only after the task and the booking exist, so the first load of the home
        // screen finds both.
        signIn(phone);

        final HomeActivity activity = home();
        final ViewPager pager = activity.findViewById(R.id.viewpager_upcoming);
        // Both the tasks and the booking load asynchronously, so this waits for the adapter, two
        // laid-out pages and the upcoming section to become visible.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2
                && activity.findViewById(R.id.rl_upcoming_activity).getVisibility() == View.VISIBLE);

        // The dot indicator holds one child per pager page, here 2.
        assertEquals(2, ((ViewDot) activity.findViewById(R.id.indicator_notifs)).getChildCount());
        String shownDate = tomorrow.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Each page reads as "title|dd/MM/yyyy|hh:mm a". The task's title combines the medicine
        // with its treatment name in brackets.
        assertEquals("Paracetamol (Fever care)|" + shownDate + "|08:00 AM", page(pager.getChildAt(0)));
        assertEquals("Appointment with Dr. Sample Doctor|" + shownDate + "|11:00 AM", page(pager.getChildAt(1)));

        // Tapping the treatment page opens the current-treatments screen.
        pager.getChildAt(0).performClick();
        assertEquals("com.telrerio.modules.treatmentmodule.ui.CurrentTreatments", nextStarted(activity));
    }

    /**
     * Joins a page's name, date and time texts with '|' so a whole page is compared in one
     * assertion.
     */
    private static String page(View page) {
        return ((TextView) page.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) page.findViewById(R.id.tv_date)).getText()
                + "|" + ((TextView) page.findViewById(R.id.tv_time)).getText();
    }

    @Test
    public void anExpiredTokenLogsOutToTheSplashScreen() throws Exception {
        // Stores a real login, and with it a token the server issued.
        UserTestSupport.loggedInUser(context(), "5550199009", "4321", "Asha Rao", "Female", "1990-04-02");
        // Signing in again elsewhere makes the token this install holds stale.
        assertEquals("SUCCESS", UserTestSupport.loginResult("5550199009", "4321"));

        // The home screen's first request uses the stale token; the activity then finishes itself,
        // which is why waitFor polls isFinishing.
        final HomeActivity activity = home();
        waitFor(activity::isFinishing);
        assertEquals(SplashActivity.class.getName(), nextStarted(activity));
        assertEquals("Auth token expired. Please login again", ShadowToast.getTextOfLatestToast());
        // The default true makes this fail if the key were merely missing, so pref_registered must
        // be stored as false. The "" default for auth_token accepts either a removed or an emptied
        // token.
        assertFalse(MyPrefs.getBoolean(context(), "pref_registered", true));
        assertEquals("", MyPrefs.getString(context(), "auth_token", ""));
    }

    @Test
    public void aboutAndDoctorProfileShowWhatTheServerHolds() throws Exception {
        signIn(PHONE);
        // Built with setupActivity, not home(), so controller stays null and leaveHome does
        // nothing here.
        final AboutPartner about = Robolectric.setupActivity(AboutPartner.class);
        // The partner name arrives from the server, so this waits until the text view is
        // non-empty.
        waitFor(() -> ((TextView) about.findViewById(R.id.tv_partner_name)).length() > 0);
        assertEquals("Sample Doctor", ((TextView) about.findViewById(R.id.tv_partner_name)).getText().toString());
        assertEquals("Family clinic and online consultations.", ((TextView) about.findViewById(R.id.tv_about)).getText().toString());

        final DoctorProfileActivity doctor = Robolectric.setupActivity(DoctorProfileActivity.class);
        waitFor(() -> ((TextView) doctor.findViewById(R.id.tv_doctor_name)).length() > 0);
        assertEquals("Sample Doctor", ((TextView) doctor.findViewById(R.id.tv_doctor_name)).getText().toString());
        assertEquals("General Physician", ((TextView) doctor.findViewById(R.id.tv_specialization)).getText().toString());
        assertEquals("5550100100", ((TextView) doctor.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void pushTokenGoesToTheMessagingServer() throws Exception {
        HomeActivity activity = startHome();
        // Play services are missing under Robolectric, so HomeActivity toasts instead of starting
        // the registration service; run it here as it would run.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // Calls onHandleIntent directly on the test thread, so the token fetch and upload start
        // without an intent service queue.
        service.onHandleIntent(new Intent(activity, GCMIntentService.class));

        // The service stores the push token in preferences; an empty value means it was never
        // obtained.
        final String token = MyPrefs.getString(context(), FirebaseConstants.PREF_FIREBASE_TOKEN, "");
        assertFalse(token.isEmpty());
        // The upload is asynchronous, so this polls the server-side registration record for PHONE
        // until its reg_id equals the stored token.
        waitFor(() -> {
            String kept = UserTestSupport.standInState("HomeApi", "REGISTRATIONS", PHONE);
            return kept != null && token.equals(new JSONObject(kept).getString("reg_id"));
        });
        JSONObject registration = new JSONObject(UserTestSupport.standInState("HomeApi", "REGISTRATIONS", PHONE));
        // The record carries the signed-in first name, and PHONE as its dev_id.
        assertEquals("Asha", registration.getString("name"));
        assertEquals(PHONE, registration.getString("dev_id"));
    }

    @Test
    public void optionsMenuOpensDoctorProfileAndLogsOut() throws Exception {
        HomeActivity activity = startHome();
        long now = System.currentTimeMillis();
        // A task due in 3 600 000 ms (one hour) gives logout something to delete; the final
        // assertion checks that it is gone.
        TasksDataSource.getInstance(context()).addTask(new Task(9, "Fever care", false, 0, 0, true, false, false, 0, 0,
                now, now, now + 3600000L, "fever-care", "Paracetamol", false, null, null));
        // RoboMenu lets onCreateOptionsMenu inflate into a real menu, so both items can be checked
        // to exist before they are clicked.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.info));
        assertNotNull(menu.findItem(R.id.logout));

        shadowOf(activity).clickMenuItem(R.id.info);
        assertEquals(DoctorProfileActivity.class.getName(), nextStarted(activity));

        // Logout finishes the activity and clears the login keys. It keeps opened_once (checked
        // with a false default, so it must be stored as true) and version_code.
        shadowOf(activity).clickMenuItem(R.id.logout);
        assertTrue(activity.isFinishing());
        assertFalse(MyPrefs.getBoolean(context(), "pref_registered", true));
        assertTrue(MyPrefs.getBoolean(context(), "opened_once", false));
        assertEquals("", MyPrefs.getString(context(), "phone_id", ""));
        assertEquals("", MyPrefs.getString(context(), "auth_token", ""));
        assertTrue(MyPrefs.contains(context(), "version_code"));
        assertTrue(TasksDataSource.getInstance(context()).getAllTasks().isEmpty());
    }
}
