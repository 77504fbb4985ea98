/*
 * Shows one treatment's summary screen. It reads the treatment name and start date from the
 * launching intent, maps them to a treatment id through a JSON mapping stored in preferences, and
 * asks TreatmentSummaryPresenter to load the summary. The presenter calls back the
 * TreatmentSummaryView methods, which reveal and fill the prescription, investigations, symptoms
 * and treatment cards. prescriptionUrl is shared: inflatePrescription sets it and the download
 * click handler reads it. On restart, a missing app name or version code in
 * TreatmentModuleDelegate sends the user to the host app's home screen.
 */
package com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.TreatmentSummaryResponse;
import com.telrerio.modules.treatmentmodule.data.network.DownloadPdfAsyncTask;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import java.util.ArrayList;

import org.json.JSONObject;

public class TreatmentSummaryActivity extends AppCompatActivity implements TreatmentSummaryView, View.OnClickListener {

  ProgressBar progressBar;
  TextView tv_medicine_name, tv_dosage, tv_regimen, tv_frequency, tv_duration, tv_remarks, tv_prescription_name, tv_prescription_date, tv_prescription_download, tv_signs_symptoms,
      tv_empty_investigations;
  CardView card_investigations, card_prescription, card_symptoms, card_treatment;
  String treatmentStartDate;
  String treatmentName;
  String treatmentId;
  String treatmentInfo;
  View medicineInfoView;
  /**
   * Starts empty and changes only when inflatePrescription gets a non-blank value; the download
   * button uses whatever it holds at the moment of the click.
   */
  String prescriptionUrl = "";
  RecyclerView recyclerViewNotes, recyclerViewInvestions;

  TreatmentSummaryPresenter treatmentSummaryPresenter;
  Activity activity;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_treatment_summary);
    activity = this;
    treatmentStartDate = getIntent().getStringExtra("TREATMENT_DATE");
    treatmentName = getIntent().getStringExtra("TREATMENT_NAME");
    recyclerViewInvestions = (RecyclerView) findViewById(R.id.recyclerView_investigations);
    recyclerViewInvestions.setHasFixedSize(true);
    recyclerViewInvestions.setLayoutManager(new LinearLayoutManager(TreatmentSummaryActivity.this));
    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    try {
      // The key joins the treatment name, "__" and the start date converted to a long, so it finds
      // an id only if the stored mapping used the same form.
      String key = treatmentName + "__" + HelperFunctions.convertDateStringTolong(treatmentStartDate, 9);
      String storedValue = MyPrefs.getString(TreatmentSummaryActivity.this, "TREATMENT_MAPPER_STRING", "");
      // If the stored mapping can't be parsed or lacks the key, the exception is caught and
      // treatmentId stays null, and that null is still passed to the presenter.
      JSONObject jsonObject = new JSONObject(storedValue);
      jsonObject.toString();
      treatmentId = jsonObject.getString(key);
    } catch (Exception e) {
      e.printStackTrace();
    }

    medicineInfoView = findViewById(R.id.layout_medicine);
    // These four views are looked up inside the included medicine layout, while frequency,
    // duration and symptoms are found in the activity's own layout.
    tv_medicine_name = (TextView) medicineInfoView.findViewById(R.id.tv_medicine_name);
    tv_dosage = (TextView) medicineInfoView.findViewById(R.id.tv_dose);
    tv_regimen = (TextView) medicineInfoView.findViewById(R.id.tv_regimen);
    tv_remarks = (TextView) medicineInfoView.findViewById(R.id.tv_remarks);
    tv_signs_symptoms = (TextView) findViewById(R.id.tv_signs_symptoms);
    tv_frequency = (TextView) findViewById(R.id.tv_frequency);
    tv_duration = (TextView) findViewById(R.id.tv_duration);

    ImageView img_back = (ImageView) findViewById(R.id.img_back);
    img_back.setOnClickListener(this);

    tv_prescription_name = (TextView) findViewById(R.id.tv_prescription_name);
    tv_prescription_date = (TextView) findViewById(R.id.tv_prescription_date);
    tv_prescription_download = (TextView) findViewById(R.id.tv_prescription_download);
    // Each click starts a new DownloadPdfAsyncTask with the current prescriptionUrl, which is
    // still "" until the summary arrives with a file.
    tv_prescription_download.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        DownloadPdfAsyncTask downloadPdfAsyncTask = new DownloadPdfAsyncTask(activity, prescriptionUrl);
        downloadPdfAsyncTask.execute();
      }
    });

    tv_empty_investigations = (TextView) findViewById(R.id.tv_empty_investigations);
    card_investigations = (CardView) findViewById(R.id.card_investigations);
    card_prescription = (CardView) findViewById(R.id.card_prescription);
    card_symptoms = (CardView) findViewById(R.id.card_symptoms);
    card_treatment = (CardView) findViewById(R.id.card_treatment);
    treatmentSummaryPresenter = new TreatmentSummaryPresenter(this);
    // The start date is converted to a long and back to a string with a different format argument;
    // that string is the date sent with the request.
    String simpleDate = HelperFunctions.convertLongToDate(HelperFunctions.convertDateStringTolong(treatmentStartDate, 9), 4);
    // Called last because loadTreatmentSummary calls showProgress synchronously, which needs
    // progressBar; the other callbacks arrive later on the main thread after the response.
    treatmentSummaryPresenter.loadTreatmentSummary(treatmentId, simpleDate);

  }

  /**
   * Only the back image is registered with this listener, and it closes the screen.
   */
  @Override public void onClick(View view) {

    if (view.getId() == R.id.img_back) {
      finish();
    }
  }

  @Override public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override public void hideProgress() {
    // INVISIBLE rather than GONE, so the bar keeps its space and the layout doesn't shift.
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override public void showError() {
    String somethingWentWrong = getString(R.string.error_something_went_wrong);
    HelperFunctions.displayDialog(TreatmentSummaryActivity.this, somethingWentWrong);
  }

  @Override public void inflatePrescription(String prescriptionString) {
    // Whitespace-only input counts as empty: the card is hidden and prescriptionUrl keeps its
    // previous value.
    if (prescriptionString.trim().length() == 0) {
      card_prescription.setVisibility(View.GONE);
      return;
    }
    prescriptionUrl = prescriptionString;
    card_prescription.setVisibility(View.VISIBLE);
    // The card's name and date come from the intent extras, not from the response; only the file
    // value comes from the presenter.
    tv_prescription_name.setText(treatmentName);
    tv_prescription_date.setText(HelperFunctions.convertLongToDate(HelperFunctions.convertDateStringTolong(treatmentStartDate, 9), 5));
  }

  @Override public void showInvestigationsList(ArrayList<TreatmentSummaryResponse.InvestigationItem> investigationItems) {
    // The card is made visible even for an empty list so the empty message shows inside it; in
    // that case no adapter is set.
    card_investigations.setVisibility(View.VISIBLE);
    if (investigationItems.size() == 0) {
      tv_empty_investigations.setVisibility(View.VISIBLE);
      return;
    }
    // A new adapter is built on each call, replacing any earlier one.
    InvesigationsAdapter investigationsAdapter = new InvesigationsAdapter(activity, investigationItems, "");
    recyclerViewInvestions.setAdapter(investigationsAdapter);
  }

  @Override public void showSignsAndSymptoms(String signsAndSymptom) {
    // Whitespace-only text counts as empty and shows the placeholder instead.
    if (signsAndSymptom.trim().length() == 0) {
      tv_signs_symptoms.setText("No symptoms yet.");
      return;
    }
    tv_signs_symptoms.setText(signsAndSymptom);
  }

  @Override public void showTreatmentData(TreatmentSummaryResponse.TreatmentDataItem treatmentDataItem) {
    card_treatment.setVisibility(View.VISIBLE);

    // Only the first medicine entry is read; an empty medicine list throws here before any text is
    // set.
    String medicineName = treatmentDataItem.getFields().getMedicineDetails().get(0).getMedicineName();
    String form = treatmentDataItem.getFields().getMedicineDetails().get(0).getIntakeType();
    String dosage = treatmentDataItem.getFields().getMedicineDetails().get(0).getDose();
    String regimen = treatmentDataItem.getFields().getMedicineDetails().get(0).getRegimen();
    String remark = treatmentDataItem.getFields().getMedicineDetails().get(0).getRemarks();
    String morning = treatmentDataItem.getFields().getMedicineDetails().get(0).getM();
    String afternoon = treatmentDataItem.getFields().getMedicineDetails().get(0).getA();
    String evening = treatmentDataItem.getFields().getMedicineDetails().get(0).getE();
    String duration = treatmentDataItem.getFields().getMedicineDetails().get(0).getDur();
    String frequency = treatmentDataItem.getFields().getMedicineDetails().get(0).getOther();

    StringBuilder strBuilder = new StringBuilder();
    // Regimen codes are matched as case-sensitive substrings, each adding its own line; e.g. a
    // regimen containing "M" and "E" yields a morning line at 08:00 am and an evening line at
    // 08:00 pm.
    if (regimen.contains("M")) {
      strBuilder.append("morning   :");
      strBuilder.append(" ");
      strBuilder.append("08:00 am");
      strBuilder.append("\n");
    }
    if (regimen.contains("A")) {
      strBuilder.append("afternoon :");
      strBuilder.append(" ");
      strBuilder.append("02:00 pm");
      strBuilder.append("\n");
    }
    if (regimen.contains("E")) {
      strBuilder.append("evening    :");
      strBuilder.append(" ");
      strBuilder.append("08:00 pm");
      strBuilder.append("\n");
    }
    // These checks are independent of the M/A/E checks and of each other, so one regimen can
    // produce several lines.
    if (regimen.contains("4 times a day")) {
      strBuilder.append("Four times a day");
      strBuilder.append("\n");
    }
    if (regimen.contains("5 times a day")) {
      strBuilder.append("Five times a day");
      strBuilder.append("\n");
    }
    if (regimen.contains("Q.4H")) {
      strBuilder.append("Every four hours");
      strBuilder.append("\n");
    }
    if (regimen.contains("Q.6H")) {
      strBuilder.append("Every six hours");
      strBuilder.append("\n");
    }

    // Every line ends with "\n", so the text has a trailing newline, and it is empty when no code
    // matches.
    tv_regimen.setText(strBuilder.toString());

    tv_medicine_name.setText(medicineName + " " + form);
    tv_dosage.setText("" + dosage);

    // First match wins, so order matters: a value containing both "PRN." and "am" becomes "As
    // required", and "am" is tested before "pm". A value matching none is shown as received.
    if (frequency.contains("P.T")) {
      frequency = "Pulse Therapy";
    } else if (frequency.contains("q.c")) {
      frequency = "before meal";
    } else if (frequency.contains("PRN.")) {
      frequency = "As required";
    } else if (frequency.contains("admov")) {
      frequency = "admov/apply";
    } else if (frequency.contains("alt.h")) {
      frequency = "every alternate hour";
    } else if (frequency.contains("am")) {
      frequency = "morning before noon";
    } else if (frequency.contains("bol")) {
      frequency = "large single dose";
    } else if (frequency.contains("cc")) {
      frequency = "with food";
    } else if (frequency.contains("hs")) {
      frequency = "bed time";
    } else if (frequency.contains("noct")) {
      frequency = "at night";
    } else if (frequency.contains("pc")) {
      frequency = "after meal";
    } else if (frequency.contains("pm")) {
      frequency = "evening or afternoon";
    } else if (frequency.contains("stat")) {
      frequency = "immediately";
    }

    tv_frequency.setText(frequency);
    tv_duration.setText(duration);

    // Both the "Please Select" placeholder and an empty remark are shown as "-".
    if (!remark.equals("Please Select") && !remark.equals("")) {
      tv_remarks.setText(remark);
    } else {
      tv_remarks.setText("-");
    }
  }

  @Override public void refreshLogin() {

  }

  @Override protected void onRestart() {
    // If either delegate field is null, the host's HomeActivity is started in a fresh cleared
    // task, its class named by the package stored in preferences plus ".HomeActivity".
    if (TreatmentModuleDelegate.APP_NAME == null || TreatmentModuleDelegate.VERSION_CODE ==null) {
      try {
        Intent intent = new Intent(TreatmentSummaryActivity.this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        // If that class can't be found, the process is ended outright.
        System.exit(0);
      }
    }
    // super.onRestart still runs after the home screen has been started.
    super.onRestart();
  }
}
