/*
 * Checks that the splash leads a user who is not signed in to UserSelectActivity, and that its two
 * choices open LoginActivity and SignUpWalkThroughActivity.
 */
package com.welronor.usermodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welronor.drrajuvyas.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {

    /** A user who is not signed in goes from the start to the choice of existing or new user. */
    @Test
    public void startOffersExistingOrNewUser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock on 1.6 s so that work the splash posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent select = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserSelectActivity.class.getName(), select.getComponent().getClassName());

        // Built from the splash's intent, so it gets whatever extras the splash added.
        UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class, select).setup().get();
        assertEquals("Sample Doctor", ((android.widget.TextView) activity.findViewById(R.id.tv_welcome_label)).getText().toString());

        activity.findViewById(R.id.tv_existing).performClick();
        // getNextStartedActivity consumes the intent, so the next check sees only the new-user
        // click.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_new_user).performClick();
        assertEquals(SignUpWalkThroughActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
