/*
 * Loads the current user's uploaded reports from the server and lists them, and lets the user
 * start a new report or prescription upload. onCreate wires the views and calls fetchReports.
 * fetchReports sends the HTTP GET on an IO thread and handles the JSON reply on the main thread,
 * filling the RecyclerView or showing an empty or error message. The floating button opens a
 * bottom sheet whose two cards each launch the upload activity for a result, and a cancelled
 * upload also closes this screen. The pending request is disposed in onDestroy, and onRestart
 * sends the user home when the delegate's app name or version is missing.
 */
package com.telrerio.modules.reportmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telrerio.modules.reportmodule.R;
import com.telrerio.modules.reportmodule.ReportDelegate;
import com.telrerio.modules.reportmodule.data.Responses.ReportListResponse;
import com.telrerio.modules.reportmodule.ui.Adapter.ReportsAdapter;
import com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity.PrescriptionUploadActivity;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ReportsListActivity extends AppCompatActivity  implements View.OnClickListener
{
    Activity mActivity;
    BottomSheetDialog bottomSheetDialogUploads;
    RecyclerView mRecyclerView;
    ArrayList<ReportListResponse.ReportItem> mArrayList;
    TextView tv_empty_msg;
    ProgressBar progressBar;
    /**
     * This holds the in-flight fetch so onDestroy can cancel it.
     */
    Disposable reportsDisposable;

    /**
     * Used as the request code for both upload launches. onActivityResult compares against the
     * same value, 101.
     */
    private final int REQUEST_TO_FINISH_ACTIVITY = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_list);
        mActivity=this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Uploads");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is only attached once the fetch succeeds, so the list stays blank until
        // then.
        mRecyclerView.setHasFixedSize(true);
        tv_empty_msg = (TextView) findViewById(R.id.tv_empty_msg);
        progressBar =(ProgressBar) findViewById(R.id.progressBar);
        mArrayList = new ArrayList<>();
        ((FloatingActionButton) findViewById(R.id.fab_add)).setOnClickListener(this);
        //to initiate fetch all reports
        fetchReports();
    }

    void fetchReports() {
        progressBar.setVisibility(View.VISIBLE);
        // With no stored phone_id the default "" is used, and the query is sent with an empty user
        // value.
        String phone_id = MyPrefs.getString(mActivity, "phone_id", "");
        // The base address has its "/telrerio/" segment removed, then "/telrerio/investigations/"
        // is appended. The query string for=doctor and user=phone_id follows.
        String api_url = "https://api.example/telrerio/".replace("/telrerio/", "") + "/telrerio/investigations/";
        api_url = api_url +"?for=doctor&user="+phone_id;
        final String web_url = api_url;
        // defer delays the blocking getRequest until subscription, so it runs on the io scheduler.
        // With a bare Observable.just, the request would run immediately on the calling main
        // thread.
        reportsDisposable = Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {

                return Observable.just(OkhttpClientManager.getInstance(ReportDelegate.APP_NAME, ReportDelegate.APP_VERSION).getRequest(web_url));

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        progressBar.setVisibility(View.GONE);
                        // This reply string marks a token refresh. The handler returns quietly,
                        // with no dialog and no list change.
                        if (value.equals("auth_token_refresh_required")) {
                            return;
                        }
                        Gson gson = new Gson();
                        ReportListResponse reportListResponse;
                        try {
                            // Gson returns null for empty input and throws JsonParseException for
                            // malformed input. Both cases end in reportListResponse being null and
                            // lead to the error dialog below.
                            reportListResponse = gson.fromJson(value, ReportListResponse.class);
                        } catch (JsonParseException e) {
                            reportListResponse = null;
                        }
                        if (reportListResponse == null) {
                            HelperFunctions.displayDialog(mActivity, getString(R.string.error_something_went_wrong));
                            return;
                        }
                        if (reportListResponse.getResult().equals("SUCCESS")) {
                            ArrayList<ReportListResponse.ReportItem> dataArr = reportListResponse.getData();
                            // The adapter is given the response's own list. With zero items no
                            // adapter is set and only the empty message is shown.
                            if (dataArr.size() > 0) {
                                ReportsAdapter reportsAdapter = new ReportsAdapter(mActivity, dataArr,mRecyclerView);
                                mRecyclerView.setAdapter(reportsAdapter);
                            } else {
                                tv_empty_msg.setVisibility(View.VISIBLE);
                            }
                        } else {
                            HelperFunctions.displayDialog(mActivity, getString(R.string.error_something_went_wrong));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Network or request failures arrive here. The spinner is hidden and the
                        // same generic error dialog is shown.
                        progressBar.setVisibility(View.GONE);
                        HelperFunctions.displayDialog(mActivity, getString(R.string.error_something_went_wrong));
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        //user to decide what to do next, prescription/report
    if (view.getId()==R.id.fab_add)showReportUploadOption();
    else if(view.getId()==R.id.card_report)
        {
            Intent i = new Intent(mActivity, PrescriptionUploadActivity.class);
            i.putExtra("UPLOAD_TYPE", "Report");
            startActivityForResult(i, REQUEST_TO_FINISH_ACTIVITY);
            // The card branches depend on showReportUploadOption having created the dialog first.
            // The card views only exist inside that dialog, so the field is set whenever these
            // branches run.
            bottomSheetDialogUploads.dismiss();
        }
        else if(view.getId()==R.id.card_prescription)
        {
            Intent i = new Intent(mActivity, PrescriptionUploadActivity.class);
            i.putExtra("UPLOAD_TYPE", "Prescription");
            startActivityForResult(i, REQUEST_TO_FINISH_ACTIVITY);
            bottomSheetDialogUploads.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            // A cancelled upload closes this list screen too. Other results fall through to the
            // default handling.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showReportUploadOption(){
        bottomSheetDialogUploads = new BottomSheetDialog(mActivity);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_upload_options, null);
        CardView cvPrescription = (CardView) view.findViewById(R.id.card_prescription);
        CardView cvReport = (CardView) view.findViewById(R.id.card_report);
        cvPrescription.setOnClickListener(this);
        cvReport.setOnClickListener(this);
        bottomSheetDialogUploads.setContentView(view);
        // The behavior belongs to the sheet container that setContentView wrapped around the view.
        // That is why it is looked up through view.getParent() after setContentView.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        // The peek height of 800 is in pixels, which sets how much of the sheet shows when it
        // first opens.
        mBehavior.setPeekHeight(800);
        bottomSheetDialogUploads.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled. Only the home/up item does anything, which is to
        // close the screen.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (reportsDisposable != null) {
            // Disposing stops the observer from touching this activity's views after it is
            // destroyed.
            reportsDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // When either delegate value is missing, the user is sent to the host's HomeActivity in a
        // fresh task. Its package name is read from prefs. If that class cannot be loaded, the
        // process exits.
        if (ReportDelegate.APP_NAME == null || ReportDelegate.APP_VERSION == null) {
            try {
                Intent i = new Intent(this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
        // super.onRestart still runs after the redirect is started.
        super.onRestart();

    }
}
