/*
 * Mirrors the response nesting: the top object carries result, error_reason and data; each data
 * entry holds pk and fields; fields hold start_time, doctor and a feedback list, whose entries
 * again wrap their values in fields, ending at the rating.
 */
package com.welronor.appointment_module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the visits list. Each entry is {pk, fields}; fields hold the visit's start time
 * (ISO, "yyyy-MM-ddTHH:mm:ss"), the doctor and the feedback given for it, oldest first.
 */
public class VisitItem1 {

    @SerializedName("result")
    private String result;

    @SerializedName("error_reason")
    private String errorReason;

    /**
     * Gson leaves this null when the key is absent, so callers must check it before iterating.
     */
    @SerializedName("data")
    private List<VisitData> data;

    public String getResult() {
        return result;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public List<VisitData> getData() {
        return data;
    }

    public class VisitData {

        /**
         * A missing pk deserializes as 0, not null, because the field is primitive.
         */
        @SerializedName("pk")
        private long pk;

        @SerializedName("fields")
        private VisitFields fields;

        public long getPk() {
            return pk;
        }

        public VisitFields getFields() {
            return fields;
        }
    }

    public class VisitFields {

        @SerializedName("start_time")
        private String startTime;

        @SerializedName("doctor")
        private String doctor;

        /**
         * Null when the key is absent, as for a visit sent without feedback.
         */
        @SerializedName("feedback")
        private List<Feedback> feedback;

        public String getStartTime() {
            return startTime;
        }

        public String getDoctor() {
            return doctor;
        }

        public List<Feedback> getFeedback() {
            return feedback;
        }
    }

    public class Feedback {

        @SerializedName("fields")
        private FeedbackFields fields;

        public FeedbackFields getFields() {
            return fields;
        }
    }

    public class FeedbackFields {

        /**
         * Primitive, so feedback without a rating reads as 0 rather than null.
         */
        @SerializedName("rating")
        private int rating;

        public int getRating() {
            return rating;
        }
    }
}
