/*
 * Actions the screen and adapter call on the presenter, plus result hooks for loaded doctors and
 * failures.
 */
package com.welronor.doctor_departments_module.AllDoctors;

import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;

import java.util.ArrayList;

public interface DoctorsPresenterContract {
    void loadDoctors();
    void onDoctorSearch(String query);
    void onDoctorsGetSuccess(ArrayList<DoctorItem> doctorItemArrayList);
    void onFailure();
    void onDoctorLinkButtonClicked(DoctorItem doctorItem);
    void confirmDoctorLink(DoctorItem doctorItem);

}
