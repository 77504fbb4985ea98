/*
 * Models the JSON of a treatment list reply for Gson: a result string plus a list of entries, each
 * holding a primary key and a treatment record whose medicine_details array maps to MedicineDetail
 * objects. Fields without @SerializedName take their JSON key from the field name, so renaming
 * such a field changes which key is read. Any key missing from the reply leaves its field null,
 * the list fields included, so callers must check before iterating.
 */
package com.telrerio.modules.treatmentmodule.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TreatmentListResponse {
    /**
     * Raw value of the "result" key; null if the reply has no such key.
     */
    String result;
    /**
     * Entries from the "data" array; null, not empty, when the key is absent.
     */
    ArrayList<TreatmentListDataItem> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ArrayList<TreatmentListDataItem> getData() {
        return data;
    }

    public void setData(ArrayList<TreatmentListDataItem> data) {
        this.data = data;
    }

    /**
     * One element of "data": the "pk" key and a nested "fields" object. As a non-static inner
     * class, each instance is tied to an enclosing TreatmentListResponse.
     */
    public class TreatmentListDataItem{
        String pk;
        TreatmentItem fields;

        public String getPk() {
            return pk;
        }

        public void setPk(String pk) {
            this.pk = pk;
        }

        public TreatmentItem getFields() {
            return fields;
        }

        public void setFields(TreatmentItem fields) {
            this.fields = fields;
        }
    }

    /**
     * Treatment record read from an entry's "fields" object.
     */
    public class TreatmentItem{
        String name;

        /**
         * Named startDate in Java but filled from the "dosage_details" key, so its getter and
         * setter read and write that value.
         */
        @SerializedName("dosage_details")
        String startDate;

        @SerializedName("medicine_details")
        ArrayList<MedicineDetail> medicineDetails;

        /**
         * Kept as the raw string from "completed_or_not"; nothing here parses it into a boolean.
         */
        @SerializedName("completed_or_not")
        String completedOrNot;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public ArrayList<MedicineDetail> getMedicineDetails() {
            return medicineDetails;
        }

        public void setMedicineDetails(ArrayList<MedicineDetail> medicineDetails) {
            this.medicineDetails = medicineDetails;
        }

        public String getCompletedOrNot() {
            return completedOrNot;
        }

        public void setCompletedOrNot(String completedOrNot) {
            this.completedOrNot = completedOrNot;
        }
    }

    /**
     * One medicine in a treatment's medicine_details array. Every field is bound to an explicit
     * JSON key, so the Java names can change without affecting parsing.
     */
    public class MedicineDetail implements Serializable {
        @SerializedName("a")
        private String a;
        @SerializedName("doctor_name")
        private String doctorName;
        @SerializedName("doctor_number")
        private String doctorNumber;
        @SerializedName("dose")
        private String dose;
        /**
         * "dur" and "dur_type" arrive as two separate strings and are returned exactly as
         * received, without being combined.
         */
        @SerializedName("dur")
        private String dur;
        @SerializedName("dur_type")
        private String durType;
        @SerializedName("e")
        private String e;
        /**
         * Boxed Boolean, so it is null rather than false when "forever" is absent; unboxing it
         * directly would throw a NullPointerException.
         */
        @SerializedName("forever")
        private Boolean forever;
        @SerializedName("intake_type")
        private String intakeType;
        @SerializedName("m")
        private String m;
        @SerializedName("medicine_id")
        private String medicineId;
        @SerializedName("medicine_name")
        private String medicineName;


        @SerializedName("name")
        private String name;
        @SerializedName("other")
        private String other;
        @SerializedName("regimen")
        private String regimen;
        @SerializedName("remarks")
        private String remarks;
        /**
         * This "start_date" belongs to a single medicine and is separate from the treatment-level
         * value read from "dosage_details".
         */
        @SerializedName("start_date")
        private String startDate;

        public String getA() {
            return a;
        }

        public void setA(String a) {
            this.a = a;
        }

        public Boolean getForever() {
            return forever;
        }

        public void setForever(Boolean forever) {
            this.forever = forever;
        }

        public String getMedicineId() {
            return medicineId;
        }

        public void setMedicineId(String medicineId) {
            this.medicineId = medicineId;
        }

        public String getE() {
            return e;
        }

        public void setE(String e) {
            this.e = e;
        }

        public String getM() {
            return m;
        }

        public void setM(String m) {
            this.m = m;
        }

        public String getRegimen() {
            return regimen;
        }

        public void setRegimen(String regimen) {
            this.regimen = regimen;
        }

        public String getDose() {
            return dose;
        }

        public void setDose(String dose) {
            this.dose = dose;
        }

        public String getIntakeType() {
            return intakeType;
        }

        public void setIntakeType(String intakeType) {
            this.intakeType = intakeType;
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public String getDurType() {
            return durType;
        }

        public void setDurType(String durType) {
            this.durType = durType;
        }

        public String getMedicineName() {
            return medicineName;
        }

        public void setMedicineName(String medicineName) {
            this.medicineName = medicineName;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getDur() {
            return dur;
        }

        public void setDur(String dur) {
            this.dur = dur;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDoctorNumber() {
            return doctorNumber;
        }

        public void setDoctorNumber(String doctorNumber) {
            this.doctorNumber = doctorNumber;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }
    }

}
