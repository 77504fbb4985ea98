/*
 * Test double for the host's callback that keeps every call in memory, so tests can assert on what
 * the screens delivered.
 */
package com.welronor.doctor_departments_module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A host's doctor callback that keeps what the screens hand it. */
public class RecordingCallback implements DoctorsDepartmentsCallback {

    /**
     * Holds one list per onDoctorSelected call, with the arguments in parameter order.
     */
    public final List<List<String>> selected = new ArrayList<>();
    /**
     * Holds one status string per onAuthTokenExpiry call.
     */
    public final List<String> expired = new ArrayList<>();

    @Override
    public void onAuthTokenExpiry(String status) {
        expired.add(status);
    }

    @Override
    public void onDoctorSelected(String doctorName, String doctorId, String doctorDepartment, String doctorDepartmentName) {
        selected.add(Arrays.asList(doctorName, doctorId, doctorDepartment, doctorDepartmentName));
    }
}
