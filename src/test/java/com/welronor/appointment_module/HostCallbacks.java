package com.welronor.appointment_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welronor.doctor_departments_module.DoctorClinicsCallback;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.drrajuvyas.HomeActivity;

/**
 * The host's callback for the appointments list, as the home screen (HomeFragmentNew) passes it:
 * "add" opens Sample Doctor's clinics, and the chosen clinic starts the booking.
 */
public final class HostCallbacks {

    private HostCallbacks() {
    }

    public static AppointmentsListCallback home(final Activity host) {
        return new AppointmentsListCallback() {
            @Override
            public void showDepartmentListing() {
                DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1")
                        .showClinicsListing(host, "5550100100", new DoctorClinicsCallback() {
                            @Override
                            public void onClinicSelected(String clinicId) {
                                AppointmentDelegate.getInstance("SampleDoctor", "1")
                                        .initiateBookingForDoctor(host, "Sample Doctor", "5550100100", "", "", clinicId);
                            }
                        });
            }

            @Override
            public void startHomeActivity(Context activityContext) {
                activityContext.startActivity(new Intent(activityContext, HomeActivity.class));
            }
        };
    }

    /** The booking screen's intent, as the host starts it for Sample Doctor at a clinic. */
    public static Intent booking(Activity host, String clinicId) {
        AppointmentDelegate.getInstance("SampleDoctor", "1")
                .initiateBookingForDoctor(host, "Sample Doctor", "5550100100", "", "", clinicId);
        return org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
    }
}
