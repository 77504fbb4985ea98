/*
 * Callback for showing the department listing and for starting the home activity with a given
 * Context.
 */
package com.welronor.appointment_module;

import android.content.Context;

public interface AppointmentsListCallback {
    void showDepartmentListing();

    void startHomeActivity(Context context);
}
