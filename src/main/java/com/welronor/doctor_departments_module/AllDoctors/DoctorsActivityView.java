/*
 * Operations the presenter calls on the doctors screen: progress, full and filtered lists, errors,
 * and the link confirmation and success steps.
 */
package com.welronor.doctor_departments_module.AllDoctors;

import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;

import java.util.ArrayList;

public interface DoctorsActivityView {

    void getDoctors();
    void showProgress();
    void hideProgress();
    void showNoInternetLayout();
    void showList(ArrayList<DoctorItem> arrayList);
    void showFilteredList(ArrayList<DoctorItem> filteredArrayList);
    void showError();
    void search(String query);
    void showDoctorLinkConfirmationDialog(DoctorItem doctorItem);
    void showDoctorLinkSuccess();
}
