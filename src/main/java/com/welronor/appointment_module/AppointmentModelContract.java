/*
 * Blocking calls the presenters use for slots, appointments, cancel, queue and booking. Each
 * returns a parsed result, and I/O failures surface as IOException, except for book, which
 * declares only JSONException.
 */
package com.welronor.appointment_module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface AppointmentModelContract {

    AppointmentSlotFetchResponse getSlotsForClinics(String current_year, String current_month, String current_date, String doctor_id, String department_username, String clinic_id) throws IOException;

    AppointmentSlotFetchResponse getSlotsForDoctor(String current_year, String current_month, String current_date, String doctor_id, String department_username) throws IOException;

    AppointmentFetchResponse getAppointments(String phone_id) throws IOException;

    Response cancelAppointment(String appointment_id) throws IOException;

    QueueResponse getQueue(String appointment_id) throws IOException;

    JSONObject book(String url, JSONObject jsonObject) throws JSONException;
}
