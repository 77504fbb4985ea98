/*
 * Generic callback reporting either one success value or one failure value.
 */
package com.welronor.doctor_departments_module.AllDoctors;

public interface ResponseCallBack<SUCCESS_GENERIC, FAILURE_GENERIC> {
    void onSuccess(SUCCESS_GENERIC response);
    void onFailure(FAILURE_GENERIC failure);
}
