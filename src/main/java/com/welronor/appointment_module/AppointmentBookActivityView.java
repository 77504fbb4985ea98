/*
 * Callbacks that drive the slot-booking screen: progress, slot lists, the empty state, errors and
 * the move to the review step.
 */
package com.welronor.appointment_module;

import java.util.ArrayList;

public interface AppointmentBookActivityView {

    void showDialog();
    void showProgress();

    void hideProgress();

    void showList(ArrayList<String> list);

    void goToReviewScreen(String time);

    void showError(String msg);

    void showEmptySlotsMessage();

    void onSlotsLoadSuccess();

    void showTodaySlots();

}
