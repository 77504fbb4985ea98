/*
 * Result of a slot lookup from the model. isSuccessful defaults to false, error_reason is set only
 * from a FAILURE reply, and hashmap maps each formatted date to its timing strings, staying null
 * unless the lookup succeeded.
 */
package com.welronor.appointment_module;

import java.util.ArrayList;
import java.util.HashMap;

public class AppointmentSlotFetchResponse {

    boolean isSuccessful;
    String error_reason;
    HashMap<String, ArrayList<String>> hashmap;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    public HashMap<String,ArrayList<String>> getHashmap() {
        return hashmap;
    }

    public void setHashmap(HashMap<String ,ArrayList<String>> hashmap) {
        this.hashmap = hashmap;
    }
}
