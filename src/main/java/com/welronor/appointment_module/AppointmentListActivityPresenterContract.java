/*
 * Actions the appointment list screen sends to its presenter: lifecycle start and stop, the two
 * fetches, cancel, and login refresh.
 */
package com.welronor.appointment_module;

public interface AppointmentListActivityPresenterContract {

    void start();

    void stop();

    void loadAppointments(final String phone_id);

    void refreshLogin();

    void cancelAppointment(final String appointment_id);

    void fetchQueue(final String app_id);
}
