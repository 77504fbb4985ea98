package com.welronor.usermodule;

import android.app.Activity;

/**
 * Supplied by the host through UserDelegate.launchUserProfile or startFamilyMemberActivity and
 * held in USER_PROFILE_CALLBACK.
 */
public interface UserProfileCallback {
    /** Opens the host's body vitals screen from the profile hub. */
    void openBodyVitals(Activity activity);

    /** Restarts the host from its splash screen in a cleared task, after the account was switched. */
    void startSplashActivityAndFinishAffinity();
}
