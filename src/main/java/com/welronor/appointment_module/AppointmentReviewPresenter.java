/*
 * Submits an appointment booking. onBookAppointmentClicked builds the JSON body, runs
 * AppointmentModelClass.book on the io scheduler and handles the reply on the main thread. The
 * reply's result routes to onSuccess, which hides progress and moves to the next screen, or to
 * onFailure, which hides progress and shows a reason. The Disposable captured at subscription lets
 * onStop cancel a booking in flight.
 */
package com.welronor.appointment_module;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentReviewPresenter implements AppointmentReviewPresenterContract{

    AppointmentReviewViewContract mView;
    AppointmentModelClass modelClass;
    Disposable disposable;
    public AppointmentReviewPresenter(AppointmentReviewViewContract mView) {
        this.mView = mView;
        // The model is given this presenter through its review-presenter constructor.
        modelClass = new AppointmentModelClass(this);
    }

    @Override
    public void onBookAppointmentClicked(final String patient_id, final String patient_name, final String doctor_id, String date, String start_date, final String booking_time, final String department_username) {
        // showing the progress bar
        mView.showProgress();
        // making the network call
        String API_URL = "https://booking.example/api/".replace("/api/", "");
        API_URL = API_URL + "/appointment/booking";
        final String finalURL1 = API_URL;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("origin","patient");
            jsonObject.put("for_patient",patient_id);
            jsonObject.put("for_doctor", doctor_id);
            jsonObject.put("patient_name",patient_name);
            jsonObject.put("start_date",start_date);
            jsonObject.put("department_username", department_username);
            jsonObject.put("booking_time",booking_time);
            // from_type takes AppointmentDelegate.APP_NAME, the same value the model uses to get
            // its OkhttpClientManager instance.
            jsonObject.put("from_type",AppointmentDelegate.APP_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // defer delays the blocking book call until subscription, which subscribeOn places on the
        // io thread. The observeOn written before it still delivers onNext and onError on the main
        // thread, because subscribeOn's position in the chain does not matter.
        Observable.defer(new Callable<ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> call() throws Exception {
                return Observable.just(modelClass.book(finalURL1,jsonObject));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Only this one field holds the subscription, so a second click overwrites it and
                // onStop cancels only the latest booking.
                disposable = d;
            }

            @Override
            public void onNext(JSONObject value) {
                try {
                    // A result other than SUCCESS or FAILURE reaches neither callback and
                    // leaves progress showing.
                    if (value.getString("result").equals("SUCCESS")){
                        //success
                        onSuccess();
                    }
                    else if (value.getString("result").equals("FAILURE")){
                        // A FAILURE reply without error_reason throws JSONException, which the
                        // catch reports using the exception's message.
                        String error_reason = value.getString("error_reason");
                        onFailure(error_reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions from book, such as a reply that is not JSON, arrive here and take the
                // same failure path.
                onFailure(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
        
    }

    @Override
    public void onSuccess() {
        mView.hideProgress();
        mView.moveToActivity();
    }

    @Override
    public void onFailure(String error_reason) {
        mView.hideProgress();
        mView.showError(error_reason);
    }

    public void onStop(){
        if (disposable != null){
            disposable.dispose();
        }
    }


}
