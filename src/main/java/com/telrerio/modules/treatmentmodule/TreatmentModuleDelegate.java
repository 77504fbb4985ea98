/*
 * Entry point for the treatment module: a lazily created shared instance that opens the current or
 * past treatment screens, starts a background refresh, or deletes all stored tasks. getInstance
 * also stores the app name and version in static fields that the module's network calls read, such
 * as TreatmentHelperFunctions.createAdherenceEntry.
 */
package com.telrerio.modules.treatmentmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.network.UpdateHelper;
import com.telrerio.modules.treatmentmodule.ui.CurrentTreatments;
import com.telrerio.modules.treatmentmodule.ui.MyPastTreatments;

public class TreatmentModuleDelegate {

    public static TreatmentModuleDelegate treatmentModuleDelegate;
    public static String APP_NAME, VERSION_CODE, DOCTOR_PHONE;

    public TreatmentModuleDelegate(){

    }

    /**
     * APP_NAME and VERSION_CODE are overwritten on every call, even when the instance already
     * exists, so the latest caller's values are used.
     */
    public static TreatmentModuleDelegate getInstance(String app_name, String app_version){
        APP_NAME = app_name;
        VERSION_CODE = app_version;

        if(treatmentModuleDelegate==null){
            synchronized (TreatmentModuleDelegate.class) {
                treatmentModuleDelegate = new TreatmentModuleDelegate();
            }
        }
        return treatmentModuleDelegate;
    }

    /**
     * The doctor's phone is kept in a static field set before the screen starts; the intent
     * carries no extras.
     */
    public void startTreatmentModule(Context context, String doctorPhone){
        DOCTOR_PHONE = doctorPhone;
        context.startActivity(new Intent(context, CurrentTreatments.class));
    }

    public void startPastTreatment(Context context){
        context.startActivity(new Intent(context, MyPastTreatments.class));
    }

    public void updateTreatmentsInBackground(Activity activity){
        new UpdateHelper(activity, false, false).UpdateMyTreatments();
    }

    public void deleteAllTreatments(Context context){
        TasksDataSource tasksDataSource = TasksDataSource.getInstance(context);
        tasksDataSource.deleteAllTasks();
    }

}
