/*
 * Operations a department list presenter offers: loading departments and handling a doctor click.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

public interface DepartmentListActivityPresenterContract {
    void onDepartmentClicked(DepartmentDoctorResponse.DepartmentDoctorItem doctorItem);
    void loadDepartments();

}
