/*
 * The activity fetches the partner's whole doctor list and searches it for one phone number,
 * showing the first match's name, specialization and phone, or an error when nothing matches or
 * the request fails. The number comes from preferences, with a built-in default.
 * DoctorsDepartmentsDelegate is set up before the request is made.
 */
package com.welronor.drrajuvyas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;
import com.welronor.doctor_departments_module.AllDoctors.RequestManager;
import com.welronor.doctor_departments_module.AllDoctors.ResponseCallBack;
import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;

import java.util.ArrayList;

/**
 * The profile of the user's doctor (the number the login stored as "doctor_number_pref"), found
 * among the partner's doctors that the doctors module lists: name, specialization and phone.
 */
public class DoctorProfileActivity extends AppCompatActivity {

    ProgressBar progressBar;
    TextView tvName, tvSpecialization, tvPhone, tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        getSupportActionBar().setTitle("Doctor's profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvName = (TextView) findViewById(R.id.tv_doctor_name);
        tvSpecialization = (TextView) findViewById(R.id.tv_specialization);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvError = (TextView) findViewById(R.id.tv_error);

        // When the preference has never been set, the built-in default number is searched for
        // instead.
        loadDoctor(MyPrefs.getString(this, "doctor_number_pref", "5550100100"));
    }

    private void loadDoctor(final String doctorNumber) {
        progressBar.setVisibility(View.VISIBLE);
        // names the partner whose doctors RequestManager lists
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1");
        RequestManager.getInstance().getDoctors(new ResponseCallBack() {
            @Override
            public void onSuccess(Object response) {
                progressBar.setVisibility(View.GONE);
                // This is a linear scan by exact string equality. For example, a stored
                // "5550100100" does not match "555-010-0100", so that case ends in the not-found
                // message.
                for (DoctorItem doctor : (ArrayList<DoctorItem>) response) {
                    // Calling equals on the stored number means a doctor with a null number simply
                    // does not match.
                    if (doctorNumber.equals(doctor.getmDoctorNumber())) {
                        tvName.setText(doctor.getmDoctorName());
                        tvSpecialization.setText(doctor.getmDoctorSpecialization());
                        tvPhone.setText(doctor.getmDoctorNumber());
                        // return stops at the first match, so the error below is shown only when
                        // no doctor matches.
                        return;
                    }
                }
                // Also reached when the list is empty.
                showError("Your doctor's profile is not available");
            }

            @Override
            public void onFailure(Object error) {
                progressBar.setVisibility(View.GONE);
                showError("Could not load the doctor's profile");
            }
        });
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
