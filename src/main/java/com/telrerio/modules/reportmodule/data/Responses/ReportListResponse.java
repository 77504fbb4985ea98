/*
 * A Gson model for the reports list reply: a result string and a list of items. Each item has a
 * title, an upload type, two date strings and the report's link. Only getters and setters live
 * here; the parsing is done by Gson through the SerializedName keys.
 */
package com.telrerio.modules.reportmodule.data.Responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportListResponse {
    public ArrayList<ReportItem> data;
    String result = "";

    public ArrayList<ReportItem> getData() {
        return data;
    }

    public void setData(ArrayList<ReportItem> data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * ReportItem is a non-static inner class, so code outside this file can only create one
     * through an enclosing ReportListResponse instance.
     */
    public class ReportItem{
        String title;
        @SerializedName("upload_type")
        String upload_type;
        /**
         * The JSON key creation_time fills creationDate, while creation_date fills creation_date;
         * the similar names hold different keys.
         */
        @SerializedName("creation_time")
        String creationDate;
        @SerializedName("creation_date")
        String creation_date;
        /**
         * The JSON key "report" holds the link that getReportUrl returns.
         */
        @SerializedName("report")
        String ReportUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUpload_type() {
            return upload_type;
        }

        public void setUpload_type(String upload_type) {
            this.upload_type = upload_type;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getCreation_date() {
            return creation_date;
        }

        public void setCreation_date(String creation_date) {
            this.creation_date = creation_date;
        }

        public String getReportUrl() {
            return ReportUrl;
        }

        public void setReportUrl(String reportUrl) {
            ReportUrl = reportUrl;
        }
    }
}
