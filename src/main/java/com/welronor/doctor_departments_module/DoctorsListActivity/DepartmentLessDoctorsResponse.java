package com.welronor.doctor_departments_module.DoctorsListActivity;

import com.google.gson.annotations.SerializedName;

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

    public static class Doctor {

        @SerializedName("name")
        private String name;

        @SerializedName("phone")
        private String phone;

        @SerializedName("specialization")
        private String specialization;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getSpecialization() {
            return specialization;
        }
    }
}
