/*
 * Gson fills these classes from the JSON by their @SerializedName keys, so the Java field names
 * play no part in parsing, and any key missing from the JSON leaves its field null. Apart from
 * setResult, the classes expose only getters, so the nested tree cannot be changed through them
 * once parsed.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the partner's "TREE": result, then account_tree[0].departments[], each with its
 * doctors. A partner without departments leaves departments null (see
 * DepartmentLessDoctorsResponse).
 */
public class DepartmentDoctorResponse {

    @SerializedName("result")
    private String result;

    /**
     * Null when "account_tree" is absent and empty when the array is empty, so check both before
     * reading the first tree.
     */
    @SerializedName("account_tree")
    private List<AccountTree> accountTreeList;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<AccountTree> getAccountTreeList() {
        return accountTreeList;
    }

    public static class AccountTree {

        @SerializedName("departments")
        private ArrayList<DepartmentItem> departments;

        public ArrayList<DepartmentItem> getDepartments() {
            return departments;
        }
    }

    public static class DepartmentItem {

        /**
         * The JSON key "name" maps to a field that is itself called getDepartmentName, which is
         * why its getter is getGetDepartmentName.
         */
        @SerializedName("name")
        private String getDepartmentName;

        @SerializedName("username")
        private String departmentUsername;

        /**
         * This is the list DepartmentsListActivity passes to DoctorsForDepartmentCache when a
         * department is tapped, and it may be null.
         */
        @SerializedName("doctors")
        private ArrayList<DepartmentDoctorItem> doctorsList;

        public String getGetDepartmentName() {
            return getDepartmentName;
        }

        public String getDepartmentUsername() {
            return departmentUsername;
        }

        public ArrayList<DepartmentDoctorItem> getDoctorsList() {
            return doctorsList;
        }
    }

    /**
     * DepartmentLessDoctorsResponse.Doctor extends this class, so any field added here is also
     * parsed from the flat tree.
     */
    public static class DepartmentDoctorItem {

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
