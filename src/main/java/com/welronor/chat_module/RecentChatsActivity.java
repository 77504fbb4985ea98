/*
 * Shows the linked doctors with whom the user already has a stored chat. onCreate sets up the
 * toolbar, the list and the new-chat button. getDoctors then fetches the linkage list off the main
 * thread, keeps only doctors that have a chat saved in XmppChatPrefs, and hands that list to
 * RecentChatsAdapter. The fetch's Disposable is kept so onStop can cancel it. onRestart reattaches
 * an adapter over the same list and re-runs the fetch only if the spinner shows that the earlier
 * load never finished.
 */
package com.welronor.chat_module;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.welronor.doctor_departments_module.LinkedDoctorsList.DoctorLinkResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class RecentChatsActivity extends AppCompatActivity {

    RecentChatsAdapter adapter;
    RecyclerView mRecyclerView;
    Activity mActivity;
    TextView tv_empty;
    XmppChatPrefs xmppChatPrefs;
    /**
     * Holds the filtered doctors the adapter displays; getDoctors only appends to it, and
     * onRestart reuses it as is.
     */
    ArrayList<DoctorLinkResponse.DoctorLinkedItem> doctorsArraylist;
    /**
     * Read from the launching intent in onCreate and passed to OkhttpClientManager when the
     * request is made.
     */
    String appName, versionCode;
    ProgressBar progressBar;
    /**
     * Handle of the running fetch; onStop disposes it so no result or error is delivered to a
     * stopped screen.
     */
    Disposable disposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_chats);
        mActivity = this;
        progressBar = findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Your Chats");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        tv_empty = findViewById(R.id.tv_empty);
        FloatingActionButton fab = findViewById(R.id.fab_new_chat);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only forwards to the delegate, which invokes the callback stored by
                // openRecentChatsActivity and does nothing if none was stored.
                XmppChatDelegate.getInstance(XmppChatDelegate.APP_NAME,XmppChatDelegate.VERSION_CODE).openDoctorListActivity(mActivity);
            }
        });
        xmppChatPrefs = new XmppChatPrefs(mActivity);
        doctorsArraylist = new ArrayList<>();

        // These extras are set by XmppChatDelegate.openRecentChatsActivity and must be read before
        // getDoctors, whose request uses them.
        appName = getIntent().getStringExtra("APP_NAME");
        versionCode = getIntent().getStringExtra(ChatConstants.VERSION_CODE);

        getDoctors();
    }

    /**
     * Hides the empty text and shows the spinner, runs the GET on an IO thread, and handles the
     * result on the main thread. Every outcome hides the spinner and then either fills the list or
     * shows the empty text. A non-SUCCESS result, a parse failure or a request error also shows a
     * dialog.
     */
    void getDoctors() {
        tv_empty.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        String TELRERIO_SMART_SERVER_URL = "https://health-portal.example/";
        // The partner code comes from the delegate's static APP_NAME, not from the appName extra
        // read in onCreate.
        String patientsURL = TELRERIO_SMART_SERVER_URL + "api/patient_linkages?partner_code=" + XmppChatDelegate.APP_NAME;
        final String URL = patientsURL;
        // defer postpones the blocking getRequest until subscription, so it runs on the io
        // scheduler instead of the calling main thread; an exception thrown by it is delivered to
        // onError.
        disposable = Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {

                return Observable.just(OkhttpClientManager.getInstance(appName, versionCode).getRequest(URL));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String doctorListResponse) {

                try {
                    DoctorLinkResponse doctorLinkResponse = new Gson().fromJson(doctorListResponse, DoctorLinkResponse.class);
                    // A null parsed response or a null result throws here and lands in the catch
                    // below, which shows the error dialog.
                    if (doctorLinkResponse.getResult().equals("SUCCESS")) {
                        ArrayList<DoctorLinkResponse.DoctorLinkedItem> listTemp = doctorLinkResponse.getArrayList();
                        if (listTemp.size() > 0) {
                            // keep only doctors that already have a chat history
                            for(int i=0;i<listTemp.size();i++){
                                // The doctor's phone number is the key under which XmppChatPrefs
                                // stores that conversation.
                                String from = listTemp.get(i).getPhoneNo();

                                try {
                                    JSONObject message = xmppChatPrefs.getLastMessage(from);
                                    // getLastMessage returns null both when nothing is stored and
                                    // when no stored entry is a chat message, so such doctors are
                                    // dropped. Example: of three linked doctors where only the
                                    // second has a saved chat message, the list ends with one
                                    // item.
                                    if(message!=null){
                                        doctorsArraylist.add(listTemp.get(i));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            if (doctorsArraylist.size() == 0) {
                                tv_empty.setVisibility(View.VISIBLE);
                            } else {
                                // The adapter is only built once at least one doctor passed the
                                // filter; otherwise the list keeps whatever adapter it had.
                                adapter = new RecentChatsAdapter(mActivity, doctorsArraylist, mRecyclerView);
                                mRecyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                        new AlertDialog.Builder(mActivity).setMessage(getString(R.string.error_something_went_wrong)).setPositiveButton("OK", null).create().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(mActivity).setMessage(getString(R.string.error_something_went_wrong)).setPositiveButton("OK", null).create().show();

                }

            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
                // Request failures show the throwable's own localized message rather than the
                // generic string resource.
                new AlertDialog.Builder(mActivity).setMessage(e.getLocalizedMessage()).setPositiveButton("OK", null).create().show();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Binding a fresh adapter over the kept list redraws every row when the screen comes back.
        RecentChatsAdapter adapter = new RecentChatsAdapter(mActivity, doctorsArraylist, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        // The spinner is only still visible if onStop disposed the fetch before any callback hid
        // it, so in that case the load is retried.
        if (progressBar.getVisibility() == View.VISIBLE) {
            getDoctors();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(disposable!=null) {
            disposable.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, consuming it; only the home arrow acts, by closing this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
