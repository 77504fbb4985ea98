/*
 * Builds SplashActivity with a chosen launch intent, advances the main looper 1.5 s so its timer
 * fires, then checks which activity it started and that it finished. Routing depends on
 * pref_registered, PREF_IS_STUDENT and, for VIEW intents, the link's last path segment.
 * Preferences written earlier in a test stay set, so a second route call sees them too.
 */
package com.welronor.drrajuvyas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.appointment_module.AppointmentsVisitsParentFragment;
import com.welronor.drrajuvyas.student.StudentHomeActivity;
import com.welronor.usermodule.UserSelectActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start's routing through the real SplashActivity, after its 1.5 s timer. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent route(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs every delayed task due within 1500 ms; the splash must have finished and queued its
        // next start by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * A VIEW intent on the app's link host, carrying the given path.
     */
    private Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example" + path));
    }

    @Test
    public void newUserReachesUserSelection() {
        // With no preferences written, the user is treated as new.
        Intent next = route(new Intent());
        assertEquals(UserSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registeredUserReachesHomeAndStudentReachesStudentHome() {
        MyPrefs.putBoolean(context, "pref_registered", true);
        assertEquals(HomeActivity.class.getName(), route(new Intent()).getComponent().getClassName());
        // pref_registered is still true from above; adding the student flag switches the target to
        // the student home.
        MyPrefs.putBoolean(context, "PREF_IS_STUDENT", true);
        assertEquals(StudentHomeActivity.class.getName(), route(new Intent()).getComponent().getClassName());
    }

    @Test
    public void sampleDoctorLinkOpensTheQueueFlow() {
        MyPrefs.putBoolean(context, "pref_registered", true);
        // The last segment names the partner; a matching one opens the queue flow with qr_enabled
        // set to true.
        Intent next = route(link("/queue/open/SampleDoctor"));
        assertEquals(AppointmentsVisitsParentFragment.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("qr_enabled", false));
    }

    @Test
    public void otherPartnerLinkShowsTheErrorAndGoesHome() {
        MyPrefs.putBoolean(context, "pref_registered", true);
        // Any other partner name is echoed in the toast, and routing falls back to the home
        // screen.
        Intent next = route(link("/queue/open/OtherClinic"));
        assertEquals("Please use OtherClinic app to generate Queue no.", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void linkWithoutAPartnerSegmentStillRoutesHome() {
        MyPrefs.putBoolean(context, "pref_registered", true);
        // A path that ends at "queue" names no partner, yet the user still reaches home.
        assertEquals(HomeActivity.class.getName(), route(link("/queue")).getComponent().getClassName());
    }
}
