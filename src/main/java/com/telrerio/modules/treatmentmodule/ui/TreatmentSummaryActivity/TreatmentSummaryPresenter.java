/*
 * Runs the blocking summary fetch on a background thread and feeds the result to the view on the
 * main thread. loadTreatmentSummary shows progress, defers the network call until subscription,
 * runs it on the io scheduler and observes on the main thread. On a "SUCCESS" result it shows the
 * prescription when the first treatment item has a doctor number, filters investigations to the
 * requested treatment id, and shows symptoms and treatment data from the first treatment item.
 * Failures in the fetch reach onError, which hides progress and shows the error dialog.
 */
package com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity;

import com.telrerio.modules.treatmentmodule.data.TreatmentSummaryResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TreatmentSummaryPresenter implements TreatmentSummaryPresenterContract {

  TreatmentSummaryView treatmentSummaryView;
  TreatmentSummaryNetworkModel model;
  /**
   * Holds the subscription from the latest load; each call replaces it in onSubscribe.
   */
  Disposable disposable;

  public TreatmentSummaryPresenter(TreatmentSummaryView treatmentSummaryView) {
    this.treatmentSummaryView = treatmentSummaryView;
    model = new TreatmentSummaryNetworkModel();
  }

  @Override public void loadTreatmentSummary(final String treatmentId, final String treatmentStartDate) {
    treatmentSummaryView.showProgress();

    // defer postpones the request until subscription, so subscribeOn moves it to the io thread;
    // Observable.just alone would run the request on the caller's thread.
    Observable.defer(new Callable<ObservableSource<TreatmentSummaryResponse>>() {
      @Override public ObservableSource<TreatmentSummaryResponse> call() throws Exception {
        return Observable.just(model.returnTreatmentData(treatmentId, treatmentStartDate));
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TreatmentSummaryResponse>() {
      @Override public void onSubscribe(Disposable disposable) {
        TreatmentSummaryPresenter.this.disposable = disposable;
      }

      @Override public void onNext(TreatmentSummaryResponse treatmentSummaryResponse) {
        treatmentSummaryView.hideProgress();
        // Any other result, including the session-refresh marker, only hides the progress bar and
        // shows nothing else.
        if (treatmentSummaryResponse.getResult().equals("SUCCESS")) {
          String caseSummaryFile = treatmentSummaryResponse.getCaseSummaryFile();
          try{
            // A missing data object, an empty treatment list or a null doctor number throws here;
            // the observer's own onError then shows the error dialog, and processing still
            // continues below.
            if(!treatmentSummaryResponse.getData().getTreatmentDataItems().get(0).getFields().getDoctorNo().equals("")) {
              treatmentSummaryView.inflatePrescription(caseSummaryFile);
            }
          }catch(Exception e){
            onError(new Throwable());
          }

          //create a list of investigations specifically for treatment
          ArrayList<TreatmentSummaryResponse.InvestigationItem> filteredList = new ArrayList<>();
          for (TreatmentSummaryResponse.InvestigationItem investigationItem : treatmentSummaryResponse.getData().getInvestigationItems()) {
            // Items with no treatment are skipped, and only exact matches with treatmentId are
            // kept, so a null treatmentId keeps none.
            if (investigationItem.getTreatment() != null && investigationItem.getTreatment().equals(treatmentId)) {
              filteredList.add(investigationItem);
            }
          }
          treatmentSummaryView.showInvestigationsList(filteredList);

          // The size check keeps the symptoms and treatment sections from reading an empty list;
          // with no treatment items those cards stay as they were.
          if (treatmentSummaryResponse.getData().getTreatmentDataItems().size() > 0) {
            treatmentSummaryView.showSignsAndSymptoms(treatmentSummaryResponse.getData().getTreatmentDataItems().get(0).getFields().getSignsSymtoms());
            treatmentSummaryView.showTreatmentData(treatmentSummaryResponse.getData().getTreatmentDataItems().get(0));
          }
        }
      }

      @Override public void onError(Throwable e) {
        treatmentSummaryView.hideProgress();
        treatmentSummaryView.showError();
      }

      @Override public void onComplete() {

      }
    });
  }
}
