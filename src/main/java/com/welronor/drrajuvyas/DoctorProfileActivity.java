package com.welronor.drrajuvyas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile of the user's doctor (the number the login stored as "doctor_number_pref"), found
 * in the partner's doctor tree on the server: name, specialization, department and phone.
 */
public class DoctorProfileActivity extends AppCompatActivity {

    private static final String PARTNER = "SampleDoctor";

    ProgressBar progressBar;
    TextView tvName, tvSpecialization, tvDepartment, tvPhone, tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        getSupportActionBar().setTitle("Doctor's profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvName = (TextView) findViewById(R.id.tv_doctor_name);
        tvSpecialization = (TextView) findViewById(R.id.tv_specialization);
        tvDepartment = (TextView) findViewById(R.id.tv_department);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvError = (TextView) findViewById(R.id.tv_error);

        loadDoctor(MyPrefs.getString(this, "doctor_number_pref", "5550100100"));
    }

    private void loadDoctor(final String doctorNumber) {
        progressBar.setVisibility(View.VISIBLE);
        final String url = "https://health-service.example/client/partner/?partner=" + PARTNER + "&fetch=TREE";
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(PARTNER, "1").getRequest(url));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject account = new JSONObject(response).getJSONArray("account_tree").getJSONObject(0);
                            JSONArray departments = account.optJSONArray("departments");
                            if (departments == null) {
                                showDoctor(find(account.getJSONArray("doctors"), doctorNumber), "");
                                return;
                            }
                            for (int i = 0; i < departments.length(); i++) {
                                JSONObject doctor = find(departments.getJSONObject(i).getJSONArray("doctors"), doctorNumber);
                                if (doctor != null) {
                                    showDoctor(doctor, departments.getJSONObject(i).optString("name"));
                                    return;
                                }
                            }
                            showDoctor(null, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError("Could not load the doctor's profile");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        showError("Could not load the doctor's profile");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static JSONObject find(JSONArray doctors, String doctorNumber) throws Exception {
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).optString("phone").equals(doctorNumber)) {
                return doctors.getJSONObject(i);
            }
        }
        return null;
    }

    private void showDoctor(JSONObject doctor, String department) {
        if (doctor == null) {
            showError("Your doctor's profile is not available");
            return;
        }
        tvName.setText(doctor.optString("name"));
        tvSpecialization.setText(doctor.optString("specialization"));
        tvDepartment.setText(department);
        tvPhone.setText(doctor.optString("phone"));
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
