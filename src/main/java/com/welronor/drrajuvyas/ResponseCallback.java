/*
 * Reports an API call's outcome: a result, an expired auth token, or an error message.
 */
package com.welronor.drrajuvyas;

public interface ResponseCallback {

    void onApiCallSuccess(Object response);

    void onAuthTokenRefreshRequired();

    void onApiCallFailure(String errorMessage);
}
