/*
 * Abstraction over fetching the department tree, which may throw IOException.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import java.io.IOException;

public interface DepartmentModelContract {

    DepartmentDoctorResponse fetchDepartments() throws IOException;
}
