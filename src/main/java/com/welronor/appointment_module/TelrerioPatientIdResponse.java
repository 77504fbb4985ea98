/*
 * Maps the patient id lookup reply into a list of entries, plus status, result and error_reason
 * strings. Reading an id is getData().get(i).getPatientIdData().getPatientTelrerioId(). Each link
 * in that chain can be null when its key is missing.
 */
package com.welronor.appointment_module;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for the patient id lookup. The id sits at data[i].fields.telrerio_id.
 */
public class TelrerioPatientIdResponse {

    /**
     * A missing data key leaves this null. An empty JSON array gives an empty list.
     */
    @SerializedName("data")
    private ArrayList<TelrerioPatientData> data;

    /**
     * status and result have no SerializedName, so Gson matches the keys status and result
     * literally.
     */
    private String status;

    @SerializedName("error_reason")
    private String errorReason;

    private String result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<TelrerioPatientData> getData() {
        return data;
    }

    public void setData(ArrayList<TelrerioPatientData> data) {
        this.data = data;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }


    /**
     * This is a non-static inner class, so creating one in code needs an enclosing
     * TelrerioPatientIdResponse instance. The same applies to PatientIdData.
     */
    public class TelrerioPatientData
    {
        /**
         * The JSON key fields fills patientIdData.
         */
        @SerializedName("fields")
        PatientIdData patientIdData;

        public PatientIdData getPatientIdData() {
            return patientIdData;
        }

        public void setPatientIdData(PatientIdData patientIdData) {
            this.patientIdData = patientIdData;
        }
    }
    public class PatientIdData
    {
        @SerializedName("telrerio_id")
        String patientTelrerioId;

        public String getPatientTelrerioId() {
            return patientTelrerioId;
        }

        public void setPatientTelrerioId(String patientTelrerioId) {
            this.patientTelrerioId = patientTelrerioId;
        }
    }
}
