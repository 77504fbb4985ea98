/*
 * Loads the department tree off the main thread through DepartmentDoctorDataModel and drives a
 * DepartmentListActivityView with the outcome. loadDepartments shows progress, runs the fetch on
 * the io scheduler and handles the response on the main thread. A SUCCESS response becomes the
 * list of the first account tree's departments. onStop disposes the stored subscription so its
 * callbacks stop reaching the view.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DepartmentListActivityPresenter implements DepartmentListActivityPresenterContract {
    private DepartmentListActivityView mView;
    private DepartmentDoctorDataModel mModel;
    private Disposable disposable;

    public DepartmentListActivityPresenter(DepartmentListActivityView mView) {
        this.mView = mView;
        mModel = new DepartmentDoctorDataModel();
    }

    @Override
    public void loadDepartments() {
        mView.showProgress();

        Observable<DepartmentDoctorResponse> observable = Observable.defer(new Callable<ObservableSource<DepartmentDoctorResponse>>() {

            @Override
            public ObservableSource<DepartmentDoctorResponse> call() throws Exception {

                // just wraps an already fetched value, and defer makes that fetch happen at
                // subscription time on the io thread; an IOException thrown here arrives in
                // onError.
                return  Observable.just(mModel.fetchDepartments());
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DepartmentDoctorResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Held for onStop; each call to loadDepartments overwrites it.
                disposable = d;
            }

            @Override
            public void onNext(DepartmentDoctorResponse response) {
                mView.hideProgress();
                // "auth_token_refresh_required" hands the expired session to the host; every other
                // result than "SUCCESS" ends in showError.
                if(response.getResult().equals("SUCCESS")){
                    ArrayList<DepartmentDoctorResponse.DepartmentItem> arrayListItems = new ArrayList<>();
                    // Only the first account tree is read; an empty tree list leaves the new empty
                    // list, so showList gets zero items rather than null.
                    if(!response.getAccountTreeList().isEmpty()){
                        DepartmentDoctorResponse.AccountTree accountTree = response.getAccountTreeList().get(0);
                        arrayListItems = accountTree.getDepartments();
                    }

                    mView.showList(arrayListItems);

                }else if(response.getResult().equals("FAILURE")){
                    mView.showError();
                }
                else if(response.getResult().equals("auth_token_refresh_required")){
                    mView.refreshLogin();
                }
                else{
                    mView.showError();
                }

            }

            @Override
            public void onError(Throwable e) {
                // A thrown fetch or parse failure ends here with the same error view as a FAILURE
                // result.
                mView.showError();
                mView.hideProgress();
            }

            @Override
            public void onComplete() {

            }
        });
     }

    @Override
    public void onDepartmentClicked(DepartmentDoctorResponse.DepartmentDoctorItem doctorItem) {

    }

    public void onStop(){
        if(disposable !=null){
            disposable.dispose();
        }
    }
}
