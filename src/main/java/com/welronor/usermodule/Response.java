package com.welronor.usermodule;

/**
 * Gson model of a plain answer that carries only the outcome: {"result", "error_reason"}.
 */
public class Response {

    private String result;
    private String error_reason;

    public String getResult() {
        return result;
    }

    public String getError_reason() {
        return error_reason;
    }
}
