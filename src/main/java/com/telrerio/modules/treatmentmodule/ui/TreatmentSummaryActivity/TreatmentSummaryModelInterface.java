/*
 * Fetches a treatment summary by treatment id and start date; a call may fail with IOException.
 */
package com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity;

import com.telrerio.modules.treatmentmodule.data.TreatmentSummaryResponse;

import java.io.IOException;

public interface TreatmentSummaryModelInterface {
  TreatmentSummaryResponse returnTreatmentData(String treatmentId, String treatmentStartDate) throws IOException;
}
