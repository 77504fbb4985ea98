/*
 * Callbacks the list presenter uses to drive the appointment list screen: progress, the error and
 * empty states, the appointment list, queue details, cancel success and a login refresh request.
 */
package com.welronor.appointment_module;

import java.util.List;

public interface AppointmentListActivityView {

    void showError();

    void showEmptyMessage();

    void showErrorWithReason(String error_reason);

    void showProgress();

    void hideProgress();

    void refreshLogin();

    void onCancelSuccess();

    void showQueue(String queue_no, String patient_name, String doctor_name, String approx_start, String approx_end);

    void showList(List<AppointmentFetchResponse.AppointmentDataItem> dataItems);
}
