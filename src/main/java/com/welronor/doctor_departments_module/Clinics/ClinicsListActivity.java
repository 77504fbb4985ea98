/*
 * Loads the clinics of one doctor, whose number arrives as the "doctor_number" intent extra, and
 * lists them with ClinicsAdapter. The request runs on the io scheduler through a deferred
 * Observable, and its result is handled on the main thread. There, clinic records are joined with
 * a separate timings array before the adapter is set. The progress bar also marks a request in
 * flight: onStop disposes the subscription, and onStart refetches only when that happened while
 * the bar was still shown.
 */
package com.welronor.doctor_departments_module.Clinics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.R;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicsListActivity extends AppCompatActivity {


    private String DOCTOR_NUMBER;
    Activity mActivity;
    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    Disposable disposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinics_list);

        mActivity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Select Clinic");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        HelperFunctions.changeToolbarTitle(toolbar,"BarlowBold.otf");
        DOCTOR_NUMBER = getIntent().getStringExtra("doctor_number");

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        getClinicsList();
    }

    void getClinicsList() {
        progressBar.setVisibility(View.VISIBLE);
        // A fresh list is built for each call, filled in onNext and handed to a new adapter, so a
        // refetch replaces the rows rather than appending to them.
        final ArrayList<ClinicItem> arrayListClinics  = new ArrayList<>();

        String PortalURL = "https://healthportal.example/portal/";
        // Removing the "/portal/" segment leaves the bare host, to which the appointment path and
        // the app name and doctor number query parameters are appended.
        String location_url = PortalURL.replace("/portal/","");

        final String finalURL =  location_url +"/appointment/clinic/get?poly_from_type=" +DoctorsDepartmentsDelegate.APP_NAME + "&doc_num="+DOCTOR_NUMBER;
        // defer postpones the blocking HTTP call until subscription, so it runs on the io
        // scheduler chosen below rather than on the main thread inside onCreate.
        Observable<JSONObject> observable = Observable.defer(new Callable<ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> call() throws Exception {
                return Observable.just(getClinics());
            }

            // Fetches with the shared OkHttp client keyed by the delegate's app name and version
            // code; an IO or JSON exception thrown here reaches onError, not onNext.
            private JSONObject getClinics() throws IOException,JSONException {
                String response = OkhttpClientManager.getInstance(DoctorsDepartmentsDelegate.APP_NAME, DoctorsDepartmentsDelegate.VERSION_CODE).getRequest(finalURL);
                JSONObject responseOBJ = new JSONObject(response);
                return responseOBJ;
            }
        });

        // subscribeOn puts the work on io whatever its place in the chain, and observeOn delivers
        // results on the main thread, which the view updates in onNext and onError need.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onStop can dispose it and onStart can tell a cut-off fetch from a
                // finished one.
                disposable = d;
            }

            @Override
            public void onNext(JSONObject responseOBJ) {
                try{
                    // Results other than SUCCESS and FAILURE show nothing, but the progress bar is
                    // still hidden below.
                    if(responseOBJ.getString("result").equals("SUCCESS")){
                        JSONArray jsonArray = responseOBJ.getJSONArray("data");
                        JSONArray timing_array = responseOBJ.getJSONArray("timings");

                        for(int i=0;i<jsonArray.length();i++){
                            ClinicItem clinicItem;
                            JSONObject clinicObj = jsonArray.getJSONObject(i);
                            clinicItem = new ClinicItem();

                            String clinic_name = clinicObj.getString("clinic_name");
                            clinicItem.setClinic_name(clinicObj.getString("clinic_name"));
                            clinicItem.setId(clinicObj.getString("id"));
                            clinicItem.setClinic_address(clinicObj.getString("clinic_address"));

                            // Timings and working days are matched to the clinic by name
                            for(int j=0;j<timing_array.length();j++){
                                JSONObject tmpObj = timing_array.getJSONObject(j);
                                // Every timing entry is scanned, so with duplicate names the last
                                // match wins, and a clinic with no match is added without timings
                                // or days being set. Only the first string of each "timings" array
                                // is used.
                                if(clinic_name.equals(tmpObj.getString("clinic_name"))){
                                    clinicItem.setTimings(tmpObj.getJSONArray("timings").getString(0));

                                    JSONArray days_array = tmpObj.getJSONArray("days");
                                    String[] array_days = new String[days_array.length()];

                                    for(int k=0;k<array_days.length;k++){
                                        array_days[k] = days_array.getString(k);
                                    }
                                    clinicItem.setArray_working_days(array_days);
                                }

                            }
                            arrayListClinics.add(clinicItem);
                        }
                        // The adapter is created only on SUCCESS, so a FAILURE result leaves the
                        // list empty.
                        ClinicsAdapter clinicsAdapter = new ClinicsAdapter(mActivity, arrayListClinics);
                        mRecyclerView.setAdapter(clinicsAdapter);

                    }
                    else if(responseOBJ.getString("result").equals("FAILURE")){
                        HelperFunctions.displayDialog(mActivity,responseOBJ.getString("error_reason"));
                    }
                }
                catch (Exception e){
                    // JSON errors are logged and reported to the user. Execution falls through, so
                    // the progress bar is still hidden.
                    e.printStackTrace();
                    HelperFunctions.displayDialog(mActivity,mActivity.getString(R.string.SomethingWentWrong));
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {

                // Connectivity is checked only after the failure, to choose between the offline
                // message and the generic one.
                if(!HelperFunctions.isInternetAvailable(mActivity)){
                    HelperFunctions.displayDialog(mActivity,mActivity.getString(R.string.cantConnectToInternet));
                }
                else{
                    HelperFunctions.displayDialog(mActivity,mActivity.getString(R.string.SomethingWentWrong));
                }
                progressBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled, yet true is returned for every item, so none
        // reach the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // All three must hold: a subscription exists, it was disposed, and the bar is still
        // visible, meaning neither onNext nor onError ran to its end. A finished fetch hides the
        // bar, so returning to the screen does not reload.
        if(disposable != null && disposable.isDisposed() && progressBar.getVisibility() == View.VISIBLE){
            getClinicsList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops pending callbacks from touching this activity after it stops. onStart
        // restarts a fetch that was cut off.
        if(disposable != null){
            disposable.dispose();
        }
    }

    @Override
    protected void onRestart() {
        // Module state was lost; restart from the host app's home screen
        if(DoctorsDepartmentsDelegate.VERSION_CODE == null || DoctorsDepartmentsDelegate.APP_NAME == null){
            Class<?> clazz = null;
            try {
                // The home activity is found by reflection from the package name stored in
                // preferences; if that class cannot be loaded, the process exits.
                clazz = Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity");
                Intent intent = new Intent(this, clazz);
                // NEW_TASK together with CLEAR_TASK discards this module's back stack, so the user
                // cannot navigate back to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }

        }
        super.onRestart();
    }
}
