/*
 * Callbacks for the booking review presenter: the booking click with patient, doctor and timing
 * details, and the success and failure outcomes.
 */
package com.welronor.appointment_module;

public interface AppointmentReviewPresenterContract {

    void onBookAppointmentClicked(String patient_id, String patient_name, String doctor_id, String date, String start_date, String booking_time, String department_username);

    void onSuccess();

    void onFailure(String s);
}
