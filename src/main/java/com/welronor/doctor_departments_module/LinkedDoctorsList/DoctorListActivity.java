/*
 * Shows the patient's linked doctors and lets them chat with or book one. onCreate wires the
 * views, reads the ACTION_FOR_DOCTOR extra and calls getLinkedDoctors. That method runs a blocking
 * GET on an IO thread and parses the JSON on the main thread into DoctorLinkResponse. It then
 * either builds a DoctorListAdapter, reveals the empty message or shows an error alert. The
 * request's Disposable is disposed in onStop, and onResume uses it together with the progress
 * bar's visibility and the adapter to decide whether to refetch or relaunch. onRestart sends the
 * user to the host app's HomeActivity when the delegate's static app name or version is null.
 */
package com.welronor.doctor_departments_module.LinkedDoctorsList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welronor.doctor_departments_module.AllDoctors.DoctorsActivity;
import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.R;
import com.telrerio.naviahelp.Constants;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DoctorListActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners and the observer can reach the activity as a context.
     */
    Activity mActivity;
    RecyclerView mRecyclerView;
    DoctorListAdapter adapter;
    ArrayList<DoctorItem> mArrayList;
    CardView card_link_to_doctor;
    ProgressBar progress_bar;
    /**
     * Compared with "CHAT" in onNext; a missing extra leaves this null, that comparison throws
     * inside its try, and the generic error alert is shown instead of a list.
     */
    String actionForDoctor;
    TextView tv_empty_message,tv_add_doctor;
    /**
     * Assigned only by getLinkedDoctors, which onCreate always calls, so onStop and onResume can
     * use it without a null check.
     */
    Disposable disposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);
        mActivity = this;
        mArrayList = new ArrayList<>();
        card_link_to_doctor = (CardView) findViewById(R.id.card_link_with_doctor);
        card_link_to_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        actionForDoctor = getIntent().getStringExtra("ACTION_FOR_DOCTOR");
        progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
        // Toolbar setup is wrapped so a missing toolbar or action bar cannot abort onCreate; any
        // exception is dropped and the screen simply has no up button.
        try{
            Toolbar toolbar=(Toolbar)findViewById(R.id.app_bar);
            toolbar.setTitle("Your Doctors");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch (Exception e){}

        mRecyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager manager=new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);

        Typeface typeFace=FontCache.getTypeFace("SourceSansPro_Semibold.otf",mActivity);
        tv_empty_message = (TextView)findViewById(R.id.tv_empty_msg);
        tv_empty_message.setTypeface(typeFace);
        tv_add_doctor = (TextView)findViewById(R.id.tv_add_new_doctor);
        tv_add_doctor.setTypeface(typeFace);
        // Opening the full doctor directory also finishes this screen, so Back from there does not
        // return to a stale list.
        tv_add_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DoctorsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        getLinkedDoctors();
    }

    /**
     * Fetches the linked doctors once; the progress bar stays visible until onNext or onError
     * runs, and onResume reads that visibility to tell whether a fetch was cut off.
     */
    void getLinkedDoctors()
    {
        progress_bar.setVisibility(View.VISIBLE);
        // The partner code is the delegate's static APP_NAME, so the delegate must be set up
        // before this screen starts.
        String URL= "https://health-api.example/patient_linkages?partner_code="+ DoctorsDepartmentsDelegate.APP_NAME;
        // defer makes the blocking request run only when subscribed, on the IO scheduler, and
        // results are handled on the main thread; an exception thrown by the request goes to
        // onError.
        disposable = Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String response = OkhttpClientManager.getInstance( DoctorsDepartmentsDelegate.APP_NAME, DoctorsDepartmentsDelegate.VERSION_CODE).getRequest(URL);
                return Observable.just(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>()
                {
                    @Override
                    public void onNext(@NonNull String s) {
                        try{
                            DoctorLinkResponse doctorLinkResponse=new Gson().fromJson(s,DoctorLinkResponse.class);
                            // Any result other than exactly "SUCCESS" shows the generic alert; a
                            // null result or a parse failure throws and reaches the catch below
                            // with the same alert.
                            if(doctorLinkResponse.getResult().equals("SUCCESS"))
                            {
                                ArrayList<DoctorLinkResponse.DoctorLinkedItem> arrayList=doctorLinkResponse.getArrayList();
                                // An empty list leaves adapter null and only reveals the
                                // empty-state message.
                                if(arrayList.size()>0)
                                {
                                    boolean isActionForChat = false;
                                    // Only the exact string "CHAT" selects chat mode;
                                    // "APPOINTMENT" or any other value gives booking buttons.
                                    if(actionForDoctor.equals("CHAT"))
                                    {
                                        isActionForChat = true;
                                    }
                                    adapter=new DoctorListAdapter(mActivity,arrayList,mRecyclerView,isActionForChat);
                                    mRecyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    showEmptyStateView();
                                }
                            }
                            else
                            {
                                new AlertDialog.Builder(mActivity).setMessage(getString(R.string.SomethingWentWrong))
                                        .setPositiveButton("OK",null).create().show();
                            }
                        }
                        catch (Exception e)
                        {
                            new AlertDialog.Builder(mActivity).setMessage(getString(R.string.SomethingWentWrong))
                                    .setPositiveButton("OK",null).create().show();
                        }
                        // Hidden after every outcome of onNext, so a fetch that delivered is not
                        // repeated by onResume.
                        progress_bar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network and request failures show the exception's own message rather
                        // than the generic string.
                        new AlertDialog.Builder(mActivity).setMessage(e.getLocalizedMessage())
                                .setPositiveButton("OK",null).create().show();
                        progress_bar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {}
                });
    }
    void showEmptyStateView()
    {
        tv_empty_message.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a relaunch the new instance's adapter starts null, so its first onResume does not
        // restart it again: it goes through onCreate, fetches, and only a later resume triggers
        // another relaunch.
        if(adapter != null)  // list already loaded, restart activity to reload it
        {
            finish();
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if(progress_bar.getVisibility() == View.VISIBLE && disposable.isDisposed())
        {
            getLinkedDoctors();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a pending response from reaching this hidden activity; onResume then sees the bar
        // still visible and refetches.
        disposable.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen; every menu item is reported as consumed.
        if(id == android.R.id.home) {
            finish();
        }
        return true;
    }


    @Override
    protected void onRestart() {
        // When the delegate's static fields are null, the host app's HomeActivity is started in a
        // fresh cleared task; its class name is the package saved in preferences plus
        // ".HomeActivity", and if that class is not found the process exits.
        if(DoctorsDepartmentsDelegate.VERSION_CODE == null || DoctorsDepartmentsDelegate.APP_NAME == null)
        {
            try {
                Intent intent = new Intent(DoctorListActivity.this,
                        Class.forName(MyPrefs.getString(DoctorListActivity.this, Constants.PACKAGE,"") + ".HomeActivity"));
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
