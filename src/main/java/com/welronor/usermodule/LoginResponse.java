/*
 * Maps the login answer onto fields with the same names as its JSON keys, so Gson needs no
 * annotations; the token sits under data.
 */
package com.welronor.usermodule;

/**
 * Gson model of the login answer: {"result", "error_reason", "data": {"auth_token", "for_user"}}.
 */
public class LoginResponse {

    private String result;
    private String error_reason;
    private Data data;

    public String getResult() {
        return result;
    }

    public String getError_reason() {
        return error_reason;
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested static class, so Gson can create it without an outer instance when it fills the data
     * key.
     */
    public static class Data {
        private String auth_token;
        private String for_user;

        public String getAuth_token() {
            return auth_token;
        }

        public String getFor_user() {
            return for_user;
        }
    }
}
