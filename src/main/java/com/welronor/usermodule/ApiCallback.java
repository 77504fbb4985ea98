/*
 * Receives an API call's outcome: a response object, a failure message, or a token-refresh signal.
 */
package com.welronor.usermodule;

public interface ApiCallback {
    void onApiCallSuccess(Object response);
    void onApiCallFailure(String message);
    void onAuthTokenRefreshRequired();
}
