/*
 * Fetches the patient's treatment list on a background I/O thread, keeps only the entries flagged
 * as completed, and shows them in a RecyclerView or as an empty-state message. getPastTreatments
 * drives the flow: it shows the progress bar, runs getTreatments through a deferred RxJava
 * Observable on the io scheduler, and parses the reply on the main thread. The progress bar's
 * visibility also marks a request as in flight: onStop disposes the subscription, and onRestart
 * sends the request again only while the bar is still visible. onRestart also relaunches the host
 * app's HomeActivity when the module's static app name or version code is null.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.TreatmentListResponse;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * Shows the patient's completed treatments, fetched from the server when the activity is
 * created, and again on restart if the screen was left while that request was in flight.
 */
public class MyPastTreatments extends AppCompatActivity{

    private ListView mListview;
    /**
     * The activity itself, kept so it can be handed to TreatmentListAdapter from inside the
     * Observer callback.
     */
    private Activity mContext;
    private TextView mNmsg;
    private ImageView nMsg_img;
    private Toolbar tool;
    ProgressBar progressBar;
    /**
     * Subscription for the current request, set in onSubscribe and disposed in onStop; it stays
     * null until the first request subscribes.
     */
    Disposable disposable;
    RecyclerView recyclerView;
    HashMap<String,String> hashmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_treatment_list);

        mNmsg=(TextView) findViewById(R.id.no_message);
        nMsg_img=(ImageView) findViewById(R.id.no_msg_img);
        tool = (Toolbar) findViewById(R.id.app_bar);
        progressBar=findViewById(R.id.progressBar);

        recyclerView=findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);


        // Must come before the getSupportActionBar calls below, which would otherwise get null and
        // throw.
        setSupportActionBar(tool);

        HelperFunctions.changeToolbarTitle(tool,"BarlowBold.otf");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Treatment History");
        mContext = this;
        hashmap=new HashMap<>();

        // First request, made at creation; onRestart may repeat it.
        getPastTreatments();
    }

    @Override
    public void onBackPressed() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Treatment History");
        super.onBackPressed();
    }

    /**
     * The progress bar is made visible before subscribing, and onRestart reads that visibility to
     * decide whether a reply is still owed.
     */
    void getPastTreatments(){
        progressBar.setVisibility(View.VISIBLE);
        // defer makes getTreatments run at subscription time on the io thread; with
        // Observable.just alone, the blocking network call would run on the main thread while the
        // chain is built.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(getTreatments());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        disposable=d;
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull String value) {
                        // Hiding the bar on every reply, even a failed one, keeps onRestart from
                        // sending the request again after an answer has arrived.
                        progressBar.setVisibility(View.INVISIBLE);
                        try {
                            // The plain auth-refresh marker is not JSON, so it throws here and
                            // the catch shows an error.
                            JSONObject mainObject=new JSONObject(value);
                            if (!value.equals("auth_token_refresh_required")) {
                                // getString throws if "result" is absent, and the catch below
                                // turns that into the error dialog.
                                String result= mainObject.getString("result");
                                if(result.equals("SUCCESS")){
                                    // The same text is parsed a second time, by Gson, into typed
                                    // objects once the result is known to be a success.
                                    TreatmentListResponse response=new Gson().fromJson(value,TreatmentListResponse.class);
                                    // A success with an empty data list shows the no-message text
                                    // and no adapter; a null list throws into the catch.
                                    if(response.getData().size()>0){
                                        ArrayList<TreatmentListResponse.TreatmentListDataItem> treatmentsList=new ArrayList<>();
                                        for(int i=0;i<response.getData().size();i++){
                                            TreatmentListResponse.TreatmentListDataItem item = response.getData().get(i);
                                            // Only items whose flag is exactly "yes" are kept, so
                                            // the comparison is case-sensitive. A null field
                                            // throws, and the catch below logs it and shows an
                                            // error.
                                            if(item.getFields().getCompletedOrNot().equals("yes")){
                                                treatmentsList.add(item);
                                            }
                                        }
                                        // The filter can leave nothing, for example three items
                                        // all flagged "no", which also ends at the no-message
                                        // text.
                                        if(treatmentsList.isEmpty()){
                                            mNmsg.setVisibility(View.VISIBLE);

                                        }else{
                                            // A new adapter is built for every successful reply,
                                            // replacing any earlier one.
                                            TreatmentListAdapter adapter = new TreatmentListAdapter(mContext, treatmentsList,recyclerView);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    }else{
                                        mNmsg.setVisibility(View.VISIBLE);
                                    }

                                }
                                else{
                                    if(value.equals("FAILURE")){
                                        showError();
                                    }else{
                                        showError();
                                    }
                                }

                            }
                        }
                        catch (Exception e){
                            // This catches malformed JSON, missing keys and null fields alike, and
                            // each ends in the same generic dialog.
                            e.printStackTrace();
                            showError();
                        }

                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // An IOException thrown by getTreatments inside the deferred callable
                        // arrives here, not in onNext.
                        progressBar.setVisibility(View.INVISIBLE);
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    void showError() {
        HelperFunctions.displayDialog(this, getString(R.string.error_something_went_wrong));
    }

    /**
     * Builds the URL with the req_type and filter query parameters and makes a blocking GET
     * through the shared OkHttp manager, keyed by the module's app name and version code; it
     * returns the response body as text and must not run on the main thread.
     */
    String getTreatments() throws IOException {
        String baseUrl="https://health-service.example/app/treatment";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
        urlBuilder.addQueryParameter("req_type", "patient");
        urlBuilder.addQueryParameter("filter", "all");
        String finalUrl = urlBuilder.build().toString();
        String result= OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME,TreatmentModuleDelegate.VERSION_CODE).getRequest(finalUrl);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id= item.getItemId();

        if(id==android.R.id.home){
            finish();
        }

        // Returning true for every item marks each menu selection as handled here, including ones
        // other than home.
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops callbacks to views that are no longer visible. onRestart re-sends the
        // request if it was still in flight.
        if(disposable!=null){
            disposable.dispose();
        }
    }

    @Override
    protected void onRestart() {

        // Without the module's static app name and version code, requests can't be built. The
        // activity then starts HomeActivity in the package read from preferences, in a new task
        // with the old one cleared.
        if(TreatmentModuleDelegate.APP_NAME==null || TreatmentModuleDelegate.VERSION_CODE==null) {
            try {
                Intent mIntent = new Intent(this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity"));
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // If that HomeActivity class can't be loaded, the whole process exits.
                System.exit(0);

            }
        }

        super.onRestart();
        // The request is sent again only when both statics are set and the bar is still visible,
        // meaning onStop disposed a request before its reply arrived.
        if(TreatmentModuleDelegate.APP_NAME!=null && TreatmentModuleDelegate.VERSION_CODE!=null
                && progressBar.getVisibility()==View.VISIBLE){
            getPastTreatments();
        }
    }



}
