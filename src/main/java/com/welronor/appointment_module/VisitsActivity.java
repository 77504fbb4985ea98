/*
 * Fragment that lists a patient's visits in a RecyclerView. When its view is created, it chains
 * two blocking HTTP GETs on an io thread: the stored phone_id is mapped to a patient id, and that
 * id is then used to fetch the visits. The parsed result is shown on the main thread as a new
 * adapter, an empty-state label or an error dialog. The subscription is kept in disposable, so
 * onPause can drop it and onResume can restart the load when the progress bar shows the load never
 * finished.
 */
package com.welronor.appointment_module;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

public class VisitsActivity extends Fragment {

    RecyclerView mRecyclerView;
    Activity mActivity;
    ProgressBar progressBar;
    TextView tv_empty;

    /**
     * Handle for the current load; set in onSubscribe and checked by onPause and onResume.
     */
    Disposable disposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_visits, container, false);
        mActivity = getActivity();
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);

        getVisitsWithRx1();

        return contentView;
    }

    // Resolves the patient's id from the stored login, then loads that patient's visits.
    void getVisitsWithRx1() {

        // The bar stays VISIBLE until onNext or onError runs; onResume relies on this to recognise
        // an unfinished load.
        progressBar.setVisibility(View.VISIBLE);

        // Falls back to an empty string when no login is stored, and that empty string is sent as
        // the login_id value.
        final String patientNo = MyPrefs.getString(getActivity(), "phone_id", "");

        // defer delays getPatientId until subscription, so the call runs on the io scheduler.
        Observable.defer(new Callable<ObservableSource<TelrerioPatientIdResponse>>() {
            @Override
            public ObservableSource<TelrerioPatientIdResponse> call() throws Exception {
                TelrerioPatientIdResponse response = getPatientId(patientNo);
                return Observable.just(response);
            }
        }).onErrorResumeNext(new ObservableSource<TelrerioPatientIdResponse>() {
            @Override
            public void subscribe(Observer<? super TelrerioPatientIdResponse> observer) {
                Observable.<TelrerioPatientIdResponse>error(new Throwable()).subscribe(observer);
            }
        })
                .flatMap((Function<TelrerioPatientIdResponse, ObservableSource<VisitItem1>>) response -> {
                    // Only a SUCCESS lookup goes on to fetch visits, using the id from the first
                    // data entry; any other result ends the stream with an error. An empty data
                    // list makes get(0) throw inside flatMap, which also reaches onError.
                    if (response.getResult().equals("SUCCESS")) {
                        List<TelrerioPatientIdResponse.TelrerioPatientData> patientData = response.getData();
                        TelrerioPatientIdResponse.TelrerioPatientData patientData1 = patientData.get(0);
                        TelrerioPatientIdResponse.PatientIdData obj = patientData1.getPatientIdData();
                        String telrerioPatientID = obj.getPatientTelrerioId();
                        // getVisits runs on the io thread here, because flatMap calls this
                        // function on the thread that emitted the lookup result.
                        try {
                            VisitItem1 visitItem = getVisits(telrerioPatientID);
                            return Observable.just(visitItem);
                        } catch (Exception e) {
                            return Observable.error(new Exception());
                        }
                    } else if (response.getResult().equals("FAILURE")) {
                        return Observable.error(new Exception("FAILURE"));
                    } else {
                        return Observable.error(new Exception("FAILURE"));
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Observable.error(new Throwable());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VisitItem1>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(VisitItem1 visitItem) {
                        // SUCCESS with data installs a new adapter, and SUCCESS with an empty list
                        // reveals tv_empty. FAILURE shows the server's errorReason, and any other
                        // result shows the generic message.
                        progressBar.setVisibility(View.INVISIBLE);
                        switch (visitItem.getResult()) {
                            case "SUCCESS":
                                if (visitItem.getData().size() > 0) {
                                    VisitAdapter mAdapter = new VisitAdapter(mActivity, visitItem);
                                    mRecyclerView.setAdapter(mAdapter);
                                } else showEmptyState();
                                break;
                            case "FAILURE":
                                String error = visitItem.getErrorReason();
                                HelperFunctions.displayDialog(mActivity, error);
                                break;
                            default:
                                HelperFunctions.displayDialog(mActivity, getString(R.string.SomethingWentWrong));
                                break;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for network errors, a failed or unknown lookup result, and parse
                        // errors; all of them show the same message.
                        progressBar.setVisibility(View.INVISIBLE);
                        HelperFunctions.displayDialog(mActivity, getString(R.string.SomethingWentWrong));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    TelrerioPatientIdResponse getPatientId(String patientNo) throws Exception {
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://health-portal.example/id_mapper/patient_id")
                .newBuilder();
        // addQueryParameter percent-encodes each value, so a login id containing spaces or '+'
        // reaches the server intact.
        urlBuilder.addQueryParameter("login_id", patientNo);
        urlBuilder.addQueryParameter("account_type", "PATIENT");
        String url = urlBuilder.build().toString();
        // Uses AppointmentDelegate's static app name and version code, which must be set before
        // this call runs.
        String result = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME, AppointmentDelegate.VERSION_CODE).getRequest(url);
        return new Gson().fromJson(result, TelrerioPatientIdResponse.class);
    }

    VisitItem1 getVisits(String telrerioPatientID) throws Exception {
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://health-portal.example/" + "doctor/visits")
                .newBuilder();
        urlBuilder.addQueryParameter("origin", "reception");
        urlBuilder.addQueryParameter("patient_telrerio_id", telrerioPatientID);
        urlBuilder.addQueryParameter("partner_code", AppointmentDelegate.APP_NAME);
        String url = urlBuilder.build().toString();
        String result = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME, AppointmentDelegate.VERSION_CODE).getRequest(url);
        // String.valueOf turns a null body into the text null, which Gson parses to null.
        // Observable.just then rejects that value, and the stream ends in onError.
        return new Gson().fromJson(String.valueOf(result), VisitItem1.class);
    }

    void showEmptyState() {
        tv_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing drops any result that arrives after the pause. If the request was still
        // pending, `onResume` starts it again.
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three conditions are needed to restart: a load was started, onPause disposed it, and
        // the bar is still VISIBLE because neither onNext nor onError ran. A load that finished
        // has set the bar INVISIBLE, so it is not repeated.
        if (disposable != null && disposable.isDisposed() && progressBar.getVisibility() == View.VISIBLE) {
            getVisitsWithRx1();
        }
    }
}
