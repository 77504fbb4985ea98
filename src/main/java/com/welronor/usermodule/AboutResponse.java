package com.welronor.usermodule;

/**
 * Gson model of the partner ABOUT answer: {"result", "data": {"logo"}}; logo is the URL of the
 * partner's logo.
 */
public class AboutResponse {

    private String result;
    private Data data;

    public String getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String logo;

        public String getLogo() {
            return logo;
        }
    }
}
