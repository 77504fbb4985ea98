package com.welronor.appointment_module;

/**
 * Passed to the appointments adapter so a cancel request reaches the screen by appointment id.
 */
public interface AppointmentCancelInterface {
    void onAppoinmentDelete(String appointmentId);
}
