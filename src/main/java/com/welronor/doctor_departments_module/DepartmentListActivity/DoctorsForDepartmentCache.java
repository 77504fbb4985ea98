package com.welronor.doctor_departments_module.DepartmentListActivity;

import java.util.ArrayList;

/**
 * Hands the doctors of the department tapped in the list to FragmentDoctors, which only gets the
 * department username in its arguments.
 */
public class DoctorsForDepartmentCache {

    private static ArrayList<DepartmentDoctorResponse.DepartmentDoctorItem> doctors = new ArrayList<>();

    static void putDoctors(ArrayList<DepartmentDoctorResponse.DepartmentDoctorItem> doctorsList) {
        doctors = doctorsList;
    }

    static ArrayList<DepartmentDoctorResponse.DepartmentDoctorItem> getDoctors() {
        return doctors;
    }
}
