/*
 * Callbacks the presenter uses to drive the summary screen: progress, error, and one method per
 * section. TreatmentSummaryActivity implements them, and TreatmentSummaryPresenter calls them on
 * the main thread.
 */
package com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity;

import com.telrerio.modules.treatmentmodule.data.TreatmentSummaryResponse;

import java.util.ArrayList;

public interface TreatmentSummaryView {

  void showProgress();

  void hideProgress();

  void showError();

  void refreshLogin();

  void inflatePrescription(String url);

  void showInvestigationsList(ArrayList<TreatmentSummaryResponse.InvestigationItem> arrayList);

  void showSignsAndSymptoms(String caseNotesResponse);

  void showTreatmentData(TreatmentSummaryResponse.TreatmentDataItem value);

}
