/*
 * Follows a student account from start-up. With the student flag set, the splash screen routes to
 * StudentHomeActivity, whose content, video and tip lists each fill with one item. Tapping the
 * content item opens StudentContentActivity with that item's title and text. Tapping the video
 * item starts an intent whose data is a video URI built from the item's id.
 */
package com.welronor.drrajuvyas.student;

import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.logIn;
import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudentHomeTest {

    @Test
    public void studentStartsOnStudentHomeAndOpensContentAndVideos() throws Exception {
        // The third argument sets the student flag, and the routing checked below is expected to
        // follow from it.
        logIn(RuntimeEnvironment.getApplication(), "5559876543", true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time let any delayed hand-off from the splash run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // assertNotNull fails clearly when nothing was started, before getComponent is called on a
        // null intent.
        assertNotNull(intent);
        assertEquals(StudentHomeActivity.class.getName(), intent.getComponent().getClassName());

        // The student tag is sent first; the content filtered by it then fills the three lists.
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class, intent).setup().get();
        RecyclerView content = home.findViewById(R.id.rv_student_content);
        RecyclerView videos = home.findViewById(R.id.rv_student_videos);
        RecyclerView tips = home.findViewById(R.id.rv_student_tips);
        // The three lists fill asynchronously, so the test waits until each shows exactly one row.
        waitUntil(() -> content.getChildCount() == 1 && videos.getChildCount() == 1 && tips.getChildCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_student_tips).getVisibility());

        // The click goes to the item_content view inside the row, which is the view the click is
        // expected on.
        content.getChildAt(0).findViewById(R.id.item_content).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        StudentContentActivity page = Robolectric.buildActivity(StudentContentActivity.class, open).setup().get();
        assertEquals("Eating well during exams", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(true, ((TextView) page.findViewById(R.id.text)).getText().toString().startsWith("Keep regular meals"));

        videos.getChildAt(0).findViewById(R.id.item_content).performClick();
        // The video opens through a URI, so the check reads the intent's data string rather than a
        // target class.
        assertEquals("vnd.youtube:StudyP0stur", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
