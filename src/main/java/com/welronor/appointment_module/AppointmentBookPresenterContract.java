package com.welronor.appointment_module;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calls the booking view makes on its presenter, plus the onSlotsFetchSuccess and onFailure
 * callbacks that deliver fetch results.
 */
public interface AppointmentBookPresenterContract {
    void loadTimeSlots(int year,int month,String doctorName,String doctorNumber,String hospitalName,String department);
    void loadTimeSlotsForClinics(int year, int month, String doctorName, String doctorNumber, String hospitalName, String departmentUsername,String clinicId);
    void onSlotSelected(String slot);
    void getSlotForDate(String date);
    void onDateChanged(String date);
    void onstart();
    void onstop();
    void onSlotsFetchSuccess(HashMap<String,ArrayList<String>> slots);
    void onFailure(Object error);
}
