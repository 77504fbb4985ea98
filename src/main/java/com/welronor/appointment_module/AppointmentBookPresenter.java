package com.welronor.appointment_module;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Presenter for the booking screen. Slots are kept per date key, and each later fetch is merged
 * into the same map instead of replacing it.
 */
public class AppointmentBookPresenter implements AppointmentBookPresenterContract {

    AppointmentModelClass modelClass;
    HashMap<String,ArrayList<String>> hashMapSlots;
    AppointmentBookActivityView mView;
    Disposable disposable;

    private Observer<AppointmentSlotFetchResponse> slotFetchObserver = new Observer<AppointmentSlotFetchResponse>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Kept so onstop can dispose the fetch in flight. Both load methods share this
            // observer, so only the latest subscription is held here.
            disposable = d;
        }

        @Override
        public void onNext(AppointmentSlotFetchResponse response) {
            // Progress is hidden on every response before its contents are checked.
            mView.hideProgress();
            if(response.isSuccessful()){
                if(response.getHashmap()!=null){
                    if(!response.getHashmap().isEmpty()) {
                        // Created on first use, so a merge here and onSlotsFetchSuccess fill one
                        // map. putAll replaces a date already present with the newer list.
                        if (hashMapSlots == null) hashMapSlots = new HashMap<>();

                        hashMapSlots.putAll(response.getHashmap());
                        if(hashMapSlots.size()>0)
                            mView.onSlotsLoadSuccess();
                        else
                            mView.showEmptySlotsMessage();
                    }
                    else
                        mView.showEmptySlotsMessage();
                }
                else mView.showEmptySlotsMessage();
            }
            else mView.showError(null);
        }

        @Override
        public void onError(Throwable e) {
            mView.hideProgress();
            mView.showError(null);
        }

        @Override
        public void onComplete() {

        }
    };

    public AppointmentBookPresenter(AppointmentBookActivityView mView) {
        this.mView = mView;
        modelClass = new AppointmentModelClass(this);
    }

    @Override
    public void loadTimeSlots(final int year, int month, final String doctorName, final String doctorNumber, String hospitalName, final String department) {

        // Month is zero-padded to two digits, so 3 becomes "03" and 11 stays "11". hospitalName is
        // not passed on to the model.
        final String finalMonth = month<10? "0"+month : month+"";

        // defer runs the blocking model call at subscribe time on the io scheduler, not on the
        // calling thread. Results arrive on the main thread.
        Observable.defer(new Callable<ObservableSource<AppointmentSlotFetchResponse>>() {
            @Override
            public ObservableSource<AppointmentSlotFetchResponse> call() throws Exception {
                return Observable.just(modelClass.getSlotsForDoctor(year+"",finalMonth,doctorName,doctorNumber,department));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(slotFetchObserver);

    }

    @Override
    public void loadTimeSlotsForClinics(final int year, int month, final String doctorName, final String doctorNumber, String hospitalName, final String department_username,final String clinic_id) {
        final String finalMonth = month<10? "0"+month : month+"";

        Observable.defer(new Callable<ObservableSource<AppointmentSlotFetchResponse>>() {
            @Override
            public ObservableSource<AppointmentSlotFetchResponse> call() throws Exception {
                return Observable.just(modelClass.getSlotsForClinics(year + "", finalMonth, doctorName, doctorNumber, department_username, clinic_id));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(slotFetchObserver);

    }

    @Override
    public void onSlotSelected(String slot) {
            mView.goToReviewScreen(slot);
    }

    @Override
    public void getSlotForDate(String date) {
        // Nothing is shown until a first fetch has filled the map.
        if(hashMapSlots==null) return;
        // A missing date and an empty list both show the empty message.
        if(hashMapSlots.get(date)==null){
            mView.showEmptySlotsMessage();
        }
        else if(hashMapSlots.get(date).size()==0){
            mView.showEmptySlotsMessage();
        }
        else {
            mView.showList(hashMapSlots.get(date));
        }

    }

    @Override
    public void onDateChanged(String date) {
        ArrayList<String> list = hashMapSlots.get(date);
        mView.showList(list);
    }

    @Override
    public void onstart() {

    }

    @Override
    public void onstop() {
        if(disposable!=null) disposable.dispose();
    }

    @Override
    public void onSlotsFetchSuccess(HashMap<String, ArrayList<String>> hashMapSlots) {
        // The first result is stored by reference, and later ones are merged into it.
        if(this.hashMapSlots == null)
             this.hashMapSlots = hashMapSlots;
        else this.hashMapSlots.putAll(hashMapSlots);

        mView.hideProgress();
        mView.onSlotsLoadSuccess();
    }

    @Override
    public void onFailure(Object error) {
          // A non-null error must be a String, or the cast throws ClassCastException.
          if(error == null)
              mView.showError(null);
          else
              mView.showError((String)error);

          mView.hideProgress();
    }
}
