/*
 * Gson model of a queue-token reply: top-level result and error_reason strings plus a data object.
 * That object holds the token number, the approximate start and end, and the patient and doctor
 * names. getData returns null when the data key is absent, so callers check result or error_reason
 * before reading it.
 */
package com.welronor.appointment_module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QueueResponse {


    @Expose
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }


    @Expose
    @SerializedName("data")
    private QueueData data;

    @Expose
    @SerializedName("error_reason")
    private String error_reason;

    public QueueData getData() {
        return data;
    }

    public void setData(QueueData data) {
        this.data = data;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing QueueResponse instance.
     */
    public class QueueData {


        /**
         * The JSON key token_number fills queue_no, which getQueue_no returns. The Java name and
         * the key differ.
         */
        @Expose
        @SerializedName("token_number")
        private String queue_no;


        /**
         * approx_start and approx_end stay as raw strings; no time parsing happens in this model.
         */
        @Expose
        @SerializedName("approx_start")
        private String approx_start;

        @Expose
        @SerializedName("approx_end")
        private String approx_end;

        @Expose
        @SerializedName("patient_name")
        private String patient_name;
        /**
         * The key for_doctor fills doctor_name.
         */
        @Expose
        @SerializedName("for_doctor")
        private String doctor_name;

        public String getPatient_name() {
            return patient_name;
        }

        public void setPatient_name(String patient_name) {
            this.patient_name = patient_name;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
        }

        public String getQueue_no() {
            return queue_no;
        }

        public void setQueue_no(String queue_no) {
            this.queue_no = queue_no;
        }

        public String getApprox_start() {
            return approx_start;
        }

        public void setApprox_start(String approx_start) {
            this.approx_start = approx_start;
        }

        public String getApprox_end() {
            return approx_end;
        }

        public void setApprox_end(String approx_end) {
            this.approx_end = approx_end;
        }

    }

}
