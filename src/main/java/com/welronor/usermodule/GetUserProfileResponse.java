/*
 * Maps the user profile answer onto nested classes that Gson fills by field name. Reading goes
 * getData, then getFields, then getUser or the scalar fields. The date_of_birth and first_name
 * keys reach camel-case fields through SerializedName.
 */
package com.welronor.usermodule;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the profile answer: {"result", "error_reason", "data": {"fields": {"user":
 * {"first_name"}, "subscription", "date_of_birth", "gender"}}}. first_name holds the whole name,
 * "first last"; date_of_birth is "yyyy-MM-dd".
 */
public class GetUserProfileResponse {

    /**
     * Holds the raw result string; callers compare it to "SUCCESS" themselves.
     */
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
     * Each level is its own class to match the JSON nesting; a level missing from the JSON stays
     * null.
     */
    public static class Data {
        private Fields fields;

        public Fields getFields() {
            return fields;
        }
    }

    public static class Fields {
        private User user;
        private String subscription;
        /**
         * Needed because Gson would otherwise look for a JSON key named dateOfBirth and leave this
         * field null.
         */
        @SerializedName("date_of_birth")
        private String dateOfBirth;
        private String gender;

        public User getUser() {
            return user;
        }

        public String getSubscription() {
            return subscription;
        }

        public String getDateOfBirth() {
            return dateOfBirth;
        }

        public String getGender() {
            return gender;
        }
    }

    public static class User {
        /**
         * Without this annotation, Gson would look for the key "firstName" and leave the field
         * null.
         */
        @SerializedName("first_name")
        private String firstName;

        public String getFirstName() {
            return firstName;
        }
    }
}
