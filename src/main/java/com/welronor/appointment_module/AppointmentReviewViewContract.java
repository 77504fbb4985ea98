/*
 * View hooks for the booking review screen: progress, navigation on success, and an error message.
 */
package com.welronor.appointment_module;

public interface AppointmentReviewViewContract {
    void showProgress();

    void hideProgress();

    void moveToActivity();

    void showError(String e);
}
