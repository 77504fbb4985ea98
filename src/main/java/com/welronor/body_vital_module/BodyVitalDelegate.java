/*
 * Lazily creates one shared delegate whose getInstance call also overwrites the static APP_NAME
 * and VERSION_CODE with the latest arguments on every call. startBodyVitalModule then opens the
 * MeasurementParameters screen from the given context.
 */
package com.welronor.body_vital_module;

import android.content.Context;
import android.content.Intent;

public class BodyVitalDelegate {

    private static BodyVitalDelegate bodyVitalDelegate;
    static String APP_NAME, VERSION_CODE;

    public static BodyVitalDelegate getInstance(String app_name, String version_code) {

        APP_NAME = app_name;
        VERSION_CODE = version_code;

        if (bodyVitalDelegate == null) {
            createInstance();
        }
        return bodyVitalDelegate;
    }

    @SuppressWarnings("CheckResult")
    private static void createInstance() {
        // Checks again inside the class lock so two racing callers cannot both construct an
        // instance.
        if (bodyVitalDelegate == null) {
            synchronized (BodyVitalDelegate.class) {
                if (bodyVitalDelegate == null) {
                    bodyVitalDelegate = new BodyVitalDelegate();
                }
            }

        }
    }

    /*
     Starts the measurement module
     */

    public void startBodyVitalModule(Context context) {

        final Intent measurementParams = new Intent(context, MeasurementParameters.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for this call, which is not added
        // here.
        context.startActivity(measurementParams);
    }
}
