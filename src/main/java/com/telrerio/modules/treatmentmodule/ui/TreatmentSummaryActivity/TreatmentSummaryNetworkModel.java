/*
 * Fetches the case summary for one treatment and date with a GET request through the shared
 * OkhttpClientManager, and turns the body into a TreatmentSummaryResponse with Gson. A
 * session-refresh marker returned by the client manager is passed back as a response whose result
 * carries that marker, instead of being parsed. The call blocks, so the presenter runs it on a
 * background scheduler.
 */
package com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity;

import com.google.gson.Gson;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.TreatmentSummaryResponse;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.io.IOException;

import okhttp3.HttpUrl;

public class TreatmentSummaryNetworkModel implements TreatmentSummaryModelInterface {

  @Override public TreatmentSummaryResponse returnTreatmentData(String treatmentId, String treatmentStartDate) throws IOException {
    HttpUrl.Builder urlBuilder = HttpUrl.parse("https://health-portal.example/app/CaseSummary/").newBuilder();
    // The builder encodes both values as query parameters, so names with spaces or symbols are
    // escaped.
    urlBuilder.addQueryParameter("tid", treatmentId);
    urlBuilder.addQueryParameter("for_date", treatmentStartDate);
    String url = urlBuilder.build().toString();
    OkhttpClientManager okHttpClientManager = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE);
    String response = okHttpClientManager.getRequest(url);
    // The marker becomes the result field, which the presenter treats as not "SUCCESS".
    if (response.equals("auth_token_refresh_required")) {
      TreatmentSummaryResponse treatmentSummaryResponse = new TreatmentSummaryResponse();
      treatmentSummaryResponse.setResult("auth_token_refresh_required");
      return treatmentSummaryResponse;
    }
    Gson gson = new Gson();
    // Gson maps JSON fields to the response class; a body that isn't valid JSON throws an
    // unchecked exception here, which the presenter's stream sends to onError.
    return gson.fromJson(response, TreatmentSummaryResponse.class);
  }
}
