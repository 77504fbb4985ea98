/*
 * String constants for an auth-token refresh marker and for the success and failure result labels.
 */
package com.telrerio.modules.treatmentmodule.data;

public class ApiConstants {


    public static final String AUTH_TOKEN_REFRESH_REQUIRED = "auth_token_refresh_required";
    public static final String API_CALL_SUCCESS = "SUCCESS";
    public static final String API_CALL_FAILURE = "FAILURE";
}
