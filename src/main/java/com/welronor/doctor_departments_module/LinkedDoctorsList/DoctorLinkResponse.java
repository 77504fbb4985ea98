/*
 * Gson fills the response from JSON by its @SerializedName keys. The classes have only getters, so
 * values cannot be changed through them once parsed, and any key missing from the JSON leaves its
 * field null.
 */
package com.welronor.doctor_departments_module.LinkedDoctorsList;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the patient's linkages: result and the linked doctors under "data".
 */
public class DoctorLinkResponse {

    @SerializedName("result")
    private String result;

    /**
     * Null when the "data" key is absent, so check it before iterating.
     */
    @SerializedName("data")
    private ArrayList<DoctorLinkedItem> arrayList;

    public String getResult() {
        return result;
    }

    public ArrayList<DoctorLinkedItem> getArrayList() {
        return arrayList;
    }

    public static class DoctorLinkedItem {

        @SerializedName("doctor_name")
        private String doctorName;

        @SerializedName("phone_no")
        private String phoneNo;

        @SerializedName("specialization")
        private String specialization;

        /**
         * Here the department is a plain string, not the nested department object used in
         * DepartmentDoctorResponse.
         */
        @SerializedName("department")
        private String department;

        public String getDoctorName() {
            return doctorName;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public String getSpecialization() {
            return specialization;
        }

        public String getDepartment() {
            return department;
        }
    }
}
