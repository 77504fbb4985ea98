/*
 * Presenter entry point: load a summary for treatment id and date.
 */
package com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity;

public interface TreatmentSummaryPresenterContract {
  void loadTreatmentSummary(String treatmentId,String treatmentStartDate);
}
