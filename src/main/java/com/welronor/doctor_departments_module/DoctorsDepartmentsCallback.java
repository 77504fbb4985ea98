/*
 * Two-method listener: a status string on token expiry, four strings for a picked doctor.
 */
package com.welronor.doctor_departments_module;

public interface DoctorsDepartmentsCallback
{
    public void onAuthTokenExpiry(String status);
    public void onDoctorSelected(String doctorName, String doctorId, String doctorDepartment, String doctorDepartmentName);
}
