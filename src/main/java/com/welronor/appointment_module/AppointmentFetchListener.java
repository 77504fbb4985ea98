package com.welronor.appointment_module;

import java.util.ArrayList;

/**
 * Callback for appointment list fetches, giving either the parsed items or a failure reason.
 */
public interface AppointmentFetchListener {

    void onAppointmentFetchSuccess(ArrayList<MyAppointmentItem> items);
    void onFailure(String reason);

}
