/*
 * Single shared entry point that opens the doctor, department and clinic screens and holds the
 * callbacks those screens use. getInstance records the app name and version, then creates the one
 * instance on first use. Each show method first stores the caller's callback in a static field and
 * then starts its activity with the given context. The fields are static, so a callback set
 * through any call replaces the previous one for everyone, and only the most recent mCallback and
 * clinicsCallback are kept. linkWithSingleDoctor instead sends a request through RequestManager.
 */
package com.welronor.doctor_departments_module;

import android.content.Context;
import android.content.Intent;

import com.welronor.doctor_departments_module.AllDoctors.DoctorsActivity;
import com.welronor.doctor_departments_module.AllDoctors.RequestManager;
import com.welronor.doctor_departments_module.AllDoctors.ResponseCallBack;
import com.welronor.doctor_departments_module.Clinics.ClinicsListActivity;
import com.welronor.doctor_departments_module.DepartmentListActivity.DepartmentsListActivity;
import com.welronor.doctor_departments_module.LinkedDoctorsList.ActionForLinkedDoctor;
import com.welronor.doctor_departments_module.LinkedDoctorsList.DoctorListActivity;

public class DoctorsDepartmentsDelegate
{
    /**
     * Overwritten on every getInstance call, so they hold the values from the latest call, not the
     * first.
     */
    public static String APP_NAME;
    public static String VERSION_CODE;
    /**
     * Set by each show method except showClinicsListing, which sets clinicsCallback instead.
     */
    public static DoctorsDepartmentsCallback mCallback;
    public static DoctorClinicsCallback clinicsCallback;
    private static DoctorsDepartmentsDelegate delegate= null;

    /**
     * The null check before createDelegate skips locking once the instance exists; later calls
     * still update the app name and version.
     */
    public static DoctorsDepartmentsDelegate getInstance(String appName, String versionCode){
        APP_NAME = appName;
        VERSION_CODE = versionCode;
        if(delegate == null){
            createDelegate();
        }
        return delegate;
    }

    /**
     * Checks again inside the class lock so two threads that both saw null still create only one
     * instance.
     */
    private static void createDelegate(){
        if(delegate == null){
            synchronized (DoctorsDepartmentsDelegate.class){
                if(delegate == null){
                    delegate = new DoctorsDepartmentsDelegate();
                }
            }
        }
    }

    public void showDepartmentsListing(Context context, DoctorsDepartmentsCallback delegate1) {
        mCallback = delegate1;
        Intent intent = new Intent(context, DepartmentsListActivity.class);
        context.startActivity(intent);
    }

    public void showClinicsListing(Context context, String departmentName, DoctorClinicsCallback delegate1) {
        clinicsCallback = delegate1;
        Intent intent = new Intent(context, ClinicsListActivity.class);
        // The department name is sent under the extra key "doctor_number".
        intent.putExtra("doctor_number", departmentName);
        context.startActivity(intent);
    }

    public void showDoctorsListWithoutDepartments(Context context, DoctorsDepartmentsCallback delegate1) {
        mCallback = delegate1;
        Intent intent = new Intent(context, com.welronor.doctor_departments_module.DoctorsListActivity.DoctorsListActivity.class);
        context.startActivity(intent);
    }

    public void showLinkedDoctorsList(Context context, ActionForLinkedDoctor action, DoctorsDepartmentsCallback delegate1) {
        mCallback = delegate1;
        Intent intent = new Intent(context, DoctorListActivity.class);
        // CHAT and APPOINTMENT become the extra strings; any other action, null included, starts
        // the activity with no ACTION_FOR_DOCTOR extra.
        if (action == ActionForLinkedDoctor.CHAT)
            intent.putExtra("ACTION_FOR_DOCTOR", "CHAT");
        else if (action == ActionForLinkedDoctor.APPOINTMENT)
            intent.putExtra("ACTION_FOR_DOCTOR", "APPOINTMENT");
        context.startActivity(intent);

    }

    public void linkWithSingleDoctor(String doctorId) {

        // Both callback bodies are empty, so the request's success or failure is not passed back
        // to the caller.
        RequestManager.getInstance().linkWithDoctor(doctorId, new ResponseCallBack() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Object error) {

            }
        });

    }

    /**
     * Stores the callback the same way as the other listings, then opens the screen for all
     * doctors.
     */
    public void showAllDoctors(Context context, DoctorsDepartmentsCallback delegate1) {
        mCallback = delegate1;
        Intent intent = new Intent(context, DoctorsActivity.class);
        context.startActivity(intent);
    }

}
