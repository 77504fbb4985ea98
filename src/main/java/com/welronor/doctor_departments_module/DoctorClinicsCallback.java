/*
 * One-method listener that receives the chosen clinic number as a string.
 */
package com.welronor.doctor_departments_module;

public interface DoctorClinicsCallback
{
    public void onClinicSelected(String clinicNumber);

}
