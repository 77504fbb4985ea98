package com.welronor.doctor_departments_module.DoctorsListActivity;

import com.google.gson.annotations.SerializedName;
import com.welronor.doctor_departments_module.DepartmentListActivity.DepartmentDoctorResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the partner's "TREE" when it has no departments: result, then
 * account_tree[0].doctors[].
 */
public class DepartmentLessDoctorsResponse {

    @SerializedName("result")
    private String result;

    @SerializedName("account_tree")
    private List<AccountTree> accountTree;

    public String getResult() {
        return result;
    }

    public List<AccountTree> getAccountTree() {
        return accountTree;
    }

    public static class AccountTree {

        @SerializedName("doctors")
        private ArrayList<Doctor> doctors;

        public ArrayList<Doctor> getDoctors() {
            return doctors;
        }
    }

    /**
     * A doctor of the flat tree has the fields of a department's doctor.
     */
    public static class Doctor extends DepartmentDoctorResponse.DepartmentDoctorItem {
    }
}
