/*
 * Fetches the schedules once per onCreate on an io thread and renders them on the main thread. The
 * chain posts a JSON body with the stored phone id, then logs out on the token-expired marker,
 * parses the "data" array into VaccinationItem rows, or falls back to an empty-state message. The
 * Disposable handed to onSubscribe is the only link onDestroy needs to end the request.
 */
package com.welronor.drrajuvyas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.welronor.drrajuvyas.Adapter.VaccinationListAdapter;
import com.welronor.drrajuvyas.task.VaccinationItem;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the vaccination schedules of the user's children, fetched from the messaging server.
 * Tapping one opens its VaccineCalendar in R.id.placeholder (see VaccinationListAdapter).
 */
public class VaccinationSchedulesClass extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Set in onSubscribe, which runs during the subscribe call in onCreate, and disposed in
     * onDestroy.
     */
    private Disposable disposable;
    ProgressBar progressBar;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccination_schedules);
        getSupportActionBar().setTitle("Vaccinations");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_vaccinations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        getVaccinationSchedules();
    }

    /**
     * Posts the user's number and lists the schedules of the answer's "data" array. An expired
     * token logs out and returns to the splash screen, like the other screens.
     */
    private void getVaccinationSchedules() {
        progressBar.setVisibility(View.VISIBLE);
        // The messaging endpoint is derived from the base address by swapping its "/telrerio/"
        // segment for "/messaging/" and appending "vaccine/get_vaccination".
        final String url = "https://health-service.example/telrerio/".replace("/telrerio/", "/messaging/") + "vaccine/get_vaccination";
        final JSONObject payload = new JSONObject();
        try {
            // JSONObject.put declares a checked exception; if it fails, the body goes out without
            // a username.
            payload.put("username", MyPrefs.getString(this, "phone_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // postRequest returns the body directly, so defer holds the call back until subscription
        // and subscribeOn moves it off the main thread.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance("SampleDoctor", "1").postRequest(url, payload.toString()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String response) {
                        // Hidden first, so the spinner stops whichever branch follows.
                        progressBar.setVisibility(View.GONE);
                        // The whole body is compared with the marker; logout runs before the
                        // splash screen opens, and finish keeps Back from returning here.
                        if (response.equals("auth_token_refresh_required")) {
                            Utility.logoutTasks(VaccinationSchedulesClass.this);
                            Toasty.error(VaccinationSchedulesClass.this, "Auth token expired. Please login again", Toast.LENGTH_LONG, true).show();
                            startActivity(new Intent(VaccinationSchedulesClass.this, SplashActivity.class));
                            finish();
                            return;
                        }
                        try {
                            // A body that is not JSON or has no "data" array throws here and ends
                            // in the same message as a failed request.
                            showSchedules(new JSONObject(response).getJSONArray("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showEmpty("Could not load the vaccination schedules");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // Exceptions thrown by postRequest arrive here; the exception's message is
                        // not shown.
                        showEmpty("Could not load the vaccination schedules");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showSchedules(JSONArray data) throws Exception {
        ArrayList<VaccinationItem> vaccinationItems = new ArrayList<>();
        // Every element needs child_name, start_date, doctor_name and a vaccination array; one
        // missing key throws, and the caller shows the load-failed text instead of any rows.
        for (int i = 0; i < data.length(); i++) {
            JSONObject schedule = data.getJSONObject(i);
            vaccinationItems.add(new VaccinationItem(schedule.getString("child_name"), schedule.getString("start_date"),
                    schedule.getString("doctor_name"), schedule.getJSONArray("vaccination")));
        }
        // Example: "data": [] gives an empty list, so the no-schedules text shows and no adapter
        // is set.
        if (vaccinationItems.isEmpty()) {
            showEmpty("No vaccination schedules yet");
            return;
        }
        emptyText.setVisibility(View.GONE);
        // The adapter also receives the RecyclerView itself, alongside the items and this
        // activity.
        recyclerView.setAdapter(new VaccinationListAdapter(vaccinationItems, this, recyclerView));
    }

    private void showEmpty(String text) {
        emptyText.setText(text);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back here.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A request still in flight no longer reaches this screen's views.
        if (disposable != null)
            disposable.dispose();
        super.onDestroy();
    }
}
