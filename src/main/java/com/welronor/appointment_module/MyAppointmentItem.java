/*
 * A plain holder of one appointment's doctor number, time, date, doctor name, id and status, all
 * kept as strings. Fields are set and read through getters and setters with no checks, so each
 * stays null until set. Status is free text, with no allowed values enforced here. With no Gson
 * annotations, any JSON mapping would use these Java field names as keys.
 */
package com.welronor.appointment_module;

public class MyAppointmentItem {

    String doctorNumber;

    String mTime;

    String mDate;

    String mDoctorName;

    String id;

    String status;


    public String getmDate() {
        return mDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmDoctorName() {
        return mDoctorName;
    }

    public void setmDoctorName(String mDoctorName) {
        this.mDoctorName = mDoctorName;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getDoctorNumber() {
        return doctorNumber;
    }

    public void setDoctorNumber(String doctorNumber) {
        this.doctorNumber = doctorNumber;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
