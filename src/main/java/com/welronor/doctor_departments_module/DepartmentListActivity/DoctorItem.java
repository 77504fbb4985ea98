/*
 * Plain mutable holder of one doctor, filled through setters; the getters and setters keep the
 * m-prefixed field names as they are.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

/**
 * One doctor of the partner, as the all-doctors screen lists and links it.
 */
public class DoctorItem {

    private String mDoctorName;
    private String mDoctorNumber;
    private String mDoctorSpecialization;
    /**
     * This field has a setter but no getter in this class, so nothing here reads it back.
     */
    private String mLast_chatted_on;

    public DoctorItem() {
    }

    public String getmDoctorName() {
        return mDoctorName;
    }

    public void setmDoctorName(String mDoctorName) {
        this.mDoctorName = mDoctorName;
    }

    public String getmDoctorNumber() {
        return mDoctorNumber;
    }

    public void setmDoctorNumber(String mDoctorNumber) {
        this.mDoctorNumber = mDoctorNumber;
    }

    public String getmDoctorSpecialization() {
        return mDoctorSpecialization;
    }

    public void setmDoctorSpecialization(String mDoctorSpecialization) {
        this.mDoctorSpecialization = mDoctorSpecialization;
    }

    public void setmLast_chatted_on(String mLast_chatted_on) {
        this.mLast_chatted_on = mLast_chatted_on;
    }
}
