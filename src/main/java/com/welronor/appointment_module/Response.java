package com.welronor.appointment_module;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a plain result: "SUCCESS", "FAILURE" (with error_reason) or the refresh marker
 * set by the model.
 */
public class Response {

    @SerializedName("result")
    private String result;

    @SerializedName("error_reason")
    private String error_reason;

    public Response() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }
}
