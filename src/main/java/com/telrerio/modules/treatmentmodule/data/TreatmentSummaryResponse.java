/*
 * Models the JSON of a treatment summary reply for Gson: a result string, a case summary file
 * reference, an error reason, and a data object holding two arrays, treatment entries and
 * investigations. Each treatment entry wraps a fields record that adds signs, symptoms and a
 * doctor number to the list reply's record. The medicine_details elements of that record reuse
 * TreatmentListResponse.MedicineDetail. Fields without @SerializedName are matched to JSON keys by
 * their own names, and any key missing from the reply leaves its field null, lists included.
 */
package com.telrerio.modules.treatmentmodule.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TreatmentSummaryResponse {
    /**
     * Raw value of the "result" key; null when absent.
     */
    String result;

    /**
     * The "data" object; its inner lists may still be null even when this object is present.
     */
    TreatmentSummaryData data;
    /**
     * Read from "case_summary_file" and exposed through a getter alone, with no setter.
     */
    @SerializedName("case_summary_file")
    String caseSummaryFile;
    /**
     * Text from "error_reason"; null when the reply carries none.
     */
    @SerializedName("error_reason")
    String errorReason;

    public TreatmentSummaryData getData() {
        return data;
    }

    public void setData(TreatmentSummaryData data) {
        this.data = data;
    }

    public String getCaseSummaryFile() {
        return caseSummaryFile;
    }



    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public class TreatmentSummaryData{
        @SerializedName("treatment")
        ArrayList<TreatmentDataItem> treatmentDataItems ;

        @SerializedName("investigations")
        ArrayList<InvestigationItem> investigationItems ;

        /**
         * Returns the investigations list as parsed; it may be null when the key is absent.
         */
        public ArrayList<InvestigationItem> getInvestigationItems() {
            return investigationItems;
        }

        public void setInvestigationItems(ArrayList<InvestigationItem> investigationItems) {
            this.investigationItems = investigationItems;
        }

        public ArrayList<TreatmentDataItem> getTreatmentDataItems() {
            return treatmentDataItems;
        }
    }

    /**
     * One element of the "treatment" array; unlike the list reply's entry, it carries no "pk",
     * only the nested "fields" object.
     */
    public class TreatmentDataItem{
        TreatmentItem fields;

        public TreatmentItem getFields() {
            return fields;
        }

        public void setFields(TreatmentItem fields) {
            this.fields = fields;
        }
    }

    /**
     * One element of the "investigations" array; all four values stay raw strings, and "treatment"
     * is matched by the field's own name.
     */
    public class InvestigationItem{
        /**
         * creation_date is kept as unparsed text, so any date handling is left to the caller.
         */
        @SerializedName("creation_date")
        String creationDate;
        @SerializedName("radiology_test")
        String radiologyTest;
        @SerializedName("pathology_test")
        String pathologyTest;

        String treatment;

        public String getTreatment() {
            return treatment;
        }

        public void setTreatment(String treatment) {
            this.treatment = treatment;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getRadiologyTest() {
            return radiologyTest;
        }

        public void setRadiologyTest(String radiologyTest) {
            this.radiologyTest = radiologyTest;
        }

        public String getPathologyTest() {
            return pathologyTest;
        }

        public void setPathologyTest(String pathologyTest) {
            this.pathologyTest = pathologyTest;
        }
    }

    /**
     * Treatment record for this reply. It uses the same name, dosage_details, medicine_details and
     * completed_or_not keys as TreatmentListResponse.TreatmentItem, plus signs_symptoms and
     * doctor_number.
     */
    public class TreatmentItem{
        String name;

        /**
         * Filled from "dosage_details" despite its Java name; getStartDate returns that value.
         */
        @SerializedName("dosage_details")
        String startDate;

        /**
         * Elements are TreatmentListResponse.MedicineDetail, so these entries carry that class's
         * fields.
         */
        @SerializedName("medicine_details")
        ArrayList<TreatmentListResponse.MedicineDetail> medicineDetails;

        @SerializedName("completed_or_not")
        String completedOrNot;

        /**
         * Raw strings from "signs_symptoms" and a treatment-level "doctor_number". The latter is
         * separate from the doctor_number inside each medicine entry.
         */
        @SerializedName("signs_symptoms")
        String signsSymtoms;

        @SerializedName("doctor_number")
        String doctorNo;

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

        public ArrayList<TreatmentListResponse.MedicineDetail> getMedicineDetails() {
            return medicineDetails;
        }

        public void setMedicineDetails(ArrayList<TreatmentListResponse.MedicineDetail> medicineDetails) {
            this.medicineDetails = medicineDetails;
        }

        public String getCompletedOrNot() {
            return completedOrNot;
        }

        public void setCompletedOrNot(String completedOrNot) {
            this.completedOrNot = completedOrNot;
        }

        public String getSignsSymtoms() {
            return signsSymtoms;
        }

        public void setSignsSymtoms(String signsSymtoms) {
            this.signsSymtoms = signsSymtoms;
        }

        public String getDoctorNo() {
            return doctorNo;
        }

        public void setDoctorNo(String doctorNo) {
            this.doctorNo = doctorNo;
        }
    }

    /**
     * Has the same keys as TreatmentListResponse.MedicineDetail plus "medicine_card_id", and each
     * field is bound to an explicit JSON key.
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
         * "dur" and "dur_type" arrive as two separate strings and are returned as received.
         */
        @SerializedName("dur")
        private String dur;
        @SerializedName("dur_type")
        private String durType;
        @SerializedName("e")
        private String e;
        /**
         * Boxed Boolean: null when "forever" is missing, and unboxing that null would throw.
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

        /**
         * Returns null when "medicine_card_id" was absent, so callers needing an int must check
         * first to avoid a NullPointerException on unboxing.
         */
        public Integer getMedicineCardId() {
            return medicineCardId;
        }

        public void setMedicineCardId(Integer medicineCardId) {
            this.medicineCardId = medicineCardId;
        }

        /**
         * Declared below its accessors; Gson binds by field, so this placement has no effect on
         * parsing.
         */
        @SerializedName("medicine_card_id")
        private Integer medicineCardId ;

        @SerializedName("name")
        private String name;
        @SerializedName("other")
        private String other;
        @SerializedName("regimen")
        private String regimen;
        @SerializedName("remarks")
        private String remarks;
        /**
         * Per-medicine start date from "start_date", distinct from the treatment-level
         * "dosage_details" value.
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
