/*
 * Presenter for the appointment list screen. Each action shows progress where needed, runs a
 * blocking AppointmentModelContract call on the io scheduler, and handles the result on the main
 * thread, where the result string picks which view method runs. The appointment and queue fetch
 * subscriptions go into one CompositeDisposable that stop() clears; the cancel subscription is not
 * added to it. In every handler, "auth_token_refresh_required" and "SUCCESS" each select a branch,
 * and any other result shows an error. The AppointmentFetchListener callbacks update the view
 * directly and start no call.
 */
package com.welronor.appointment_module;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AppointmentListActivityPresenter implements AppointmentListActivityPresenterContract,AppointmentFetchListener
{
    AppointmentListActivityView mView;
    AppointmentModelContract mModel;
    CompositeDisposable compositeDisposable;
    /**
     * The constructor takes the concrete AppointmentModelClass but keeps it as the contract type,
     * so every call below goes through AppointmentModelContract.
     */
    public AppointmentListActivityPresenter(AppointmentListActivityView mView, AppointmentModelClass mModel) {
        this.mView = mView;
        this.mModel = mModel;
        compositeDisposable=new CompositeDisposable();

    }

    @Override
    public void loadAppointments(final String phoneId) {

        mView.showProgress();
         // defer makes getAppointments run when the observer subscribes, on the io thread that
         // subscribeOn picks. Observable.just alone would make the blocking network call on the
         // caller's thread, before any scheduler applied.
         Disposable disposable=Observable.defer(new Callable<ObservableSource<AppointmentFetchResponse>>() {

             @Override
             public ObservableSource<AppointmentFetchResponse> call() throws Exception {
                 return Observable.just(mModel.getAppointments(phoneId));
             }
         }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                 new DisposableObserver<AppointmentFetchResponse>() {
             @Override
             public void onNext(@NonNull AppointmentFetchResponse appointmentFetchResponse) {
                 mView.hideProgress();
                 // Progress is hidden before branching, so every result path ends with it gone. A
                 // result that is neither the refresh sentinel nor SUCCESS, such as "FAILURE",
                 // falls through to showError.
                 if (appointmentFetchResponse.getResult().equals("auth_token_refresh_required")){
                     mView.refreshLogin();
                 }else if (appointmentFetchResponse.getResult().equals("SUCCESS")){
                     //success
                     if (appointmentFetchResponse.getData().size()>0){
                         mView.showList(appointmentFetchResponse.getData());
                     }
                     else {
                         mView.showEmptyMessage();
                     }

                 }else {
                     mView.showError();
                 }

             }

             @Override
             public void onError(@NonNull Throwable e) {
                 // An IOException or Gson parse error thrown inside the deferred call arrives here
                 // instead of in onNext, so progress must be hidden here as well.
                 mView.showError();
                 mView.hideProgress();

             }

             @Override
             public void onComplete() {

             }
         });

        // Keeping the Disposable lets stop() cancel the fetch, so no callback reaches the view
        // after the screen stops.
        compositeDisposable.add(disposable);

    }

    @Override
    public void start() {

    }

    @Override
    public void onAppointmentFetchSuccess(ArrayList<MyAppointmentItem> arrayList) {
        mView.hideProgress();
        // Only the zero-size case changes the view beyond hiding progress, which matches the empty
        // branch of loadAppointments.
        if (arrayList.size() == 0) {
            mView.showEmptyMessage();
        }
    }

    @Override
    public void onFailure(String reason) {
        mView.hideProgress();
        // A null reason falls back to the generic error instead of passing null to
        // showErrorWithReason.
        if (reason != null)
            mView.showErrorWithReason(reason);
        else
            mView.showError();
    }

    @Override
    public void refreshLogin() {

    }

    @Override
    public void cancelAppointment(final String appointment_id) {

        Log.d("test","cancelling from presenter");

        // This uses the same defer and scheduler pattern as loadAppointments, but no progress is
        // shown and the Disposable is never kept, so stop() does not cancel a cancel request in
        // flight.
        Observable.defer(new Callable<ObservableSource<Response>>() {
            @Override
            public ObservableSource<Response> call() throws Exception {
                return Observable.just(mModel.cancelAppointment(appointment_id));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response response) {

                Log.d("test","response received");

                // On the refresh result, the view is sent to log in again and is also told the
                // cancel did not happen, so the user can retry afterwards.
                if (response.getResult().equals("auth_token_refresh_required")){
                    mView.refreshLogin();
                    mView.showErrorWithReason("Session expired, please try again!");
                }else if(response.getResult().equals("SUCCESS")){
                    //success
                   mView.onCancelSuccess();

                }
                else {
                    // Any other result shows the server's error_reason when there is one, and
                    // otherwise the generic message.
                    if (response.getError_reason()!=null)
                        mView.showErrorWithReason(response.getError_reason());
                    else
                        mView.showError();
                }

            }

            @Override
            public void onError(Throwable e) {
                // Failures of the model call itself, such as an IOException, show the throwable's
                // localized message.
                mView.showErrorWithReason(e.getLocalizedMessage());

            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void stop() {

        // clear() cancels the calls in flight but keeps the composite usable, so a fetchQueue
        // after the scanner has stopped this screen still delivers.
        if (compositeDisposable!=null)
            compositeDisposable.clear();

    }


    @Override
    public void fetchQueue(final String app_id) {

        mView.showProgress();

        Disposable disposable=Observable.defer(new Callable<ObservableSource<QueueResponse>>() {

            @Override
            public ObservableSource<QueueResponse> call() throws Exception {
                return Observable.just(mModel.getQueue(app_id));
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<QueueResponse>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull QueueResponse queueResponse) {

                mView.hideProgress();

                if (queueResponse.getResult().equals("auth_token_refresh_required")){
                    //refresh login
                    mView.refreshLogin();
                }else if (queueResponse.getResult().equals("SUCCESS")){

                    // A SUCCESS with no queue number counts as nothing to show, so the empty
                    // message is reused. With a number, all five queue fields go to showQueue.
                    if (queueResponse.getData().getQueue_no()!=null){
                        mView.showQueue(queueResponse.getData().getQueue_no(),queueResponse.getData().getPatient_name(),queueResponse.getData().getDoctor_name(),queueResponse.getData().getApprox_start(),queueResponse.getData().getApprox_end());
                    }else {
                        mView.showEmptyMessage();
                    }

                }else {
                    mView.showError();
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                // As in loadAppointments, the error path must hide the progress shown at the
                // start, because onNext never runs.
                mView.showError();
                mView.hideProgress();
            }

            @Override
            public void onComplete() {

            }
        });

        compositeDisposable.add(disposable);

    }

}
