/*
 * Plain holder of one clinic's data, filled through the no-argument constructor and setters and
 * read back through getters. Nothing is checked or derived here, so each field stays null until
 * its setter is called.
 */
package com.welronor.doctor_departments_module.Clinics;

/**
 * One clinic of a doctor: its id, name and address, the first of its timings ("HH:mm-HH:mm") and
 * its working days.
 */
public class ClinicItem {

    private String Id;
    private String Clinic_name;
    private String Clinic_address;
    private String Timings;
    /**
     * The array is stored and returned by reference, so changing it after setArray_working_days
     * also changes what getArray_working_days returns.
     */
    private String[] Array_working_days;

    public ClinicItem() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getClinic_name() {
        return Clinic_name;
    }

    public void setClinic_name(String clinic_name) {
        Clinic_name = clinic_name;
    }

    public String getClinic_address() {
        return Clinic_address;
    }

    public void setClinic_address(String clinic_address) {
        Clinic_address = clinic_address;
    }

    public String getTimings() {
        return Timings;
    }

    public void setTimings(String timings) {
        Timings = timings;
    }

    public String[] getArray_working_days() {
        return Array_working_days;
    }

    public void setArray_working_days(String[] array_working_days) {
        Array_working_days = array_working_days;
    }
}
