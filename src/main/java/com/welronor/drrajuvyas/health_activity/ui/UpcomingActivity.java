/*
 * Shows the user's upcoming health activities in one RecyclerView, or an empty-state layout when
 * there are none. Future treatment tasks come from the local task store and future appointments
 * are fetched in the background. Treatments are loaded synchronously in onCreate, so they are
 * already in the list when the appointment callback adds its entries on the main thread and draws
 * everything. A date list (UpcomingDatesAdapter) writes the day-window fields and calls back into
 * the filter, while the show-all link clears that selection. Any fetch still pending is disposed
 * in onDestroy.
 */
package com.welronor.drrajuvyas.health_activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.appointment_module.AppointmentDelegate;
import com.welronor.appointment_module.AppointmentFetchResponse;
import com.welronor.appointment_module.AppointmentsListItem;
import com.telrerio.naviahelp.MyApplication;
import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.SplashActivity;
import com.welronor.drrajuvyas.Utility;
import com.welronor.drrajuvyas.health_activity.data.ActivityType;
import com.welronor.drrajuvyas.health_activity.data.HealthActivity;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class UpcomingActivity extends AppCompatActivity implements View.OnClickListener{
    RecyclerView recyclerView, datesRecyclerView;
    /**
     * Master list of every upcoming entry; filtering builds new lists from it and never removes
     * anything from it.
     */
    private List<HealthActivity> healthActivities;
    LinearLayout emptyLayout;
    TextView showAll;
    /**
     * Bounds of the day shown when a date is picked; package-private because UpcomingDatesAdapter
     * overwrites both on each date tap.
     */
    long currentDateMillis, tomorrowDateMillis;
    /**
     * Kept from onSubscribe so onDestroy can cancel an appointment fetch that is still in flight.
     */
    private Disposable appointmentDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upcoming);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Upcoming Activities");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_upcoming);
        datesRecyclerView = (RecyclerView) findViewById(R.id.rv_dates);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        showAll = (TextView) findViewById(R.id.show_all);
        showAll.setOnClickListener(this);

        healthActivities = new ArrayList<>();

        // The window start comes from formatting the current time with HelperFunctions and parsing
        // that text back, so its value depends on those two format codes.
        currentDateMillis = HelperFunctions.convertDateStringTolong(HelperFunctions.convertLongToDate(System.currentTimeMillis(),4),1);
        // The initial end is a fixed 86,400,000 ms (24 × 60 × 60 × 1000, well within int range)
        // after the start; a date tap replaces it with a calendar-day step instead.
        tomorrowDateMillis = currentDateMillis + (24 * 60 * 60 * 1000);

        // Order matters: treatment tasks must be in healthActivities before the appointment
        // callback runs, because the list is only drawn from that callback.
        setAdapterForDates();
        getAllTreatmentTasks();
        getAllAppointmentTasks();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.show_all){
            UpcomingDatesAdapter upcomingDatesAdapter = (UpcomingDatesAdapter) datesRecyclerView.getAdapter();
            showAll.setVisibility(View.INVISIBLE);
            // Position -1 matches no row, so after rebinding no date is highlighted; the date tap
            // handler makes this link visible again.
            upcomingDatesAdapter.selectedDatePosition = -1;
            upcomingDatesAdapter.notifyDataSetChanged();
            setHealthAdapterWithHealthActivities(true);
        }
    }

    private void setAdapterForDates(){
        UpcomingDatesAdapter upcomingDatesAdapter = new UpcomingDatesAdapter(this, 0);
        datesRecyclerView.setAdapter(upcomingDatesAdapter);
        datesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Shows the master list, or, when showAllItems is false, only entries strictly between
     * currentDateMillis and tomorrowDateMillis. An empty master list or an empty filtered result
     * swaps in the empty layout.
     */
    void setHealthAdapterWithHealthActivities(boolean showAllItems) {
        if (healthActivities.size() > 0) {
            Log.d("test",healthActivities.toString());
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            if (showAllItems)
                setAdapterWith(healthActivities);
            else {
                List<HealthActivity> filteredHealthActivities = new ArrayList<>();
                for (HealthActivity healthActivity : healthActivities) {
                    // Both bounds are exclusive, so an entry whose time equals currentDateMillis
                    // exactly is not shown for that day.
                    if (healthActivity.getTimeMillis() > currentDateMillis && healthActivity.getTimeMillis() < tomorrowDateMillis){
                        // Rewrites the display time of the shared entry in place, so the new text
                        // stays on it when the full list is shown later.
                        healthActivity.setTime(HelperFunctions.convertLongToDate(healthActivity.getTimeMillis(), 13));
                        filteredHealthActivities.add(healthActivity);
                    }
                }
                if(filteredHealthActivities.size()>0)
                    setAdapterWith(filteredHealthActivities);
                else{
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A fresh adapter and layout manager are installed on every call rather than updating the
     * existing adapter's data.
     */
    private void setAdapterWith(List<HealthActivity> healthActivities){
        UpcomingActivityAdapter upcomingActivityAdapter = new UpcomingActivityAdapter(this, healthActivities);
        recyclerView.setAdapter(upcomingActivityAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void getAllAppointmentTasks() {
        JSONObject jsonObject = new JSONObject();
        MyPrefs.getString(this, "phone_id", "");
        try {
            jsonObject.put("patient_number", MyPrefs.getString(this, "phone_id", ""));
            jsonObject.put("appName", "DrRajuVyas");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // defer holds back the blocking delegate call until subscription, so it runs on the io
        // scheduler. All callbacks, including the list changes, run on the main thread.
        Observable.defer(new Callable<ObservableSource<AppointmentFetchResponse>>() {
            @Override
            public ObservableSource<AppointmentFetchResponse> call() throws Exception {
                AppointmentDelegate appointmentDelegate = AppointmentDelegate.getInstance("DrRajuVyas","1");
                String phoneId = MyPrefs.getString(UpcomingActivity.this.getApplicationContext(),"phone_id","");
                AppointmentFetchResponse appointmentFetchResponse = appointmentDelegate.getAppointments(phoneId);
                return Observable.just(appointmentFetchResponse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AppointmentFetchResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        appointmentDisposable = d;
                    }

                    @Override
                    public void onNext(AppointmentFetchResponse appsResponse) {
                        // A token-refresh result clears the session through Utility.logoutTasks
                        // and sends the user back to the splash screen instead of adding entries.
                        if(appsResponse.getResult().equals("auth_token_refresh_required")){
                            Utility.logoutTasks(UpcomingActivity.this);
                            Toasty.error(MyApplication.getContext(), "Session expired, please login again").show();
                            Intent splash = new Intent(UpcomingActivity.this, SplashActivity.class);
                            startActivity(splash);
                            finish();
                        }
                        else if (appsResponse.getResult().equals("SUCCESS")) {
                            List<AppointmentFetchResponse.AppointmentDataItem> appointmentDataItems = appsResponse.getData();
                            for (AppointmentFetchResponse.AppointmentDataItem appointmentDataItem : appointmentDataItems) {
                                AppointmentsListItem appointmentsListItem = appointmentDataItem.getAppointmentsListItem();
                                HealthActivity healthActivity = new HealthActivity();
                                healthActivity.setName("Appointment with Dr. " + appointmentsListItem.getDoctorName());
                                // The shown text uses the 12-hour form of the booking time, while
                                // timeMillis below is parsed from the raw booking time with format
                                // code 7.
                                String dateAndTime = appointmentsListItem.getBookingDate() + " " + HelperFunctions.convert24Hourto12Hour(appointmentsListItem.getBookingTime());
                                healthActivity.setTime(dateAndTime);

                                String strDate = appointmentsListItem.getBookingDate() + " " + appointmentsListItem.getBookingTime();
                                healthActivity.setTimeMillis(HelperFunctions.convertDateStringTolong(strDate, 7));
                                healthActivity.setType(ActivityType.APPOINTMENT);
                                // Only appointments still in the future whose doctor name contains
                                // vyas, ignoring case, are kept; a name written with VYAS in
                                // capitals also matches.
                                if (healthActivity.getTimeMillis() > System.currentTimeMillis()) {
                                    if (appointmentsListItem.getDoctorName().toLowerCase().contains("vyas") == true) {
                                        healthActivities.add(healthActivity);
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is still drawn, showing all items, with whatever
                        // treatment tasks were loaded.
                        setHealthAdapterWithHealthActivities(true);
                    }

                    @Override
                    public void onComplete() {
                        setHealthAdapterWithHealthActivities(true);
                    }
                });
    }

    private void getAllTreatmentTasks(){
        // Reads every task synchronously on the calling main thread through the TasksDataSource
        // singleton.
        ArrayList<Task> taskArrayList = TasksDataSource.getInstance(MyApplication.context).getAllTasks();
        for (int i = 0; i < taskArrayList.size(); i++) {
            HealthActivity healthActivity = new HealthActivity();
            // Entry text is the task notes followed by the task name in parentheses.
            healthActivity.setName(taskArrayList.get(i).getNotes() + " (" + taskArrayList.get(i).getName() + ")");
            healthActivity.setTimeMillis(taskArrayList.get(i).getDateDue());
            healthActivity.setTime(HelperFunctions.convertLongToDate(healthActivity.getTimeMillis(), 13));
            healthActivity.setType(ActivityType.TREATMENT);
            // Tasks whose due time is at or before now are skipped.
            if(healthActivity.getTimeMillis() > System.currentTimeMillis())
                healthActivities.add(healthActivity);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late response from touching the views of a destroyed activity.
        if (appointmentDisposable != null && !appointmentDisposable.isDisposed())
            appointmentDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the home (up) button closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                finish();
                return true;
            default:
                return true;
        }
    }
}
