/*
 * Callbacks a department list screen implements so a presenter can toggle progress, show
 * departments or errors, or request a fresh login.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import java.util.ArrayList;

public interface DepartmentListActivityView {


    void showProgress();
    void hideProgress();
    void onDepartmentClicked(DepartmentDoctorResponse.DepartmentItem departmentItem);
    void showEmptyStateView();
    void showError();
    void refreshLogin();
    void showList(ArrayList<DepartmentDoctorResponse.DepartmentItem> arrayListDepartmentItem);

}
