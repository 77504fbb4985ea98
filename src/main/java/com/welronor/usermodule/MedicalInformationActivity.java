/*
 * Loads the patient's medical profile, lets the user edit it, and posts it back to the server.
 * onCreate binds the views, fills the spinners, hides the children and menopause fields for a male
 * user, and starts a fetch whose reply reaches onApiCallSuccess, which copies the server values
 * into the checkboxes, text fields, spinners and radio buttons. Spinner listeners keep the chosen
 * blood group, children count, feet and inches in fields that sendToBackEnd reads when the submit
 * label is tapped. sendToBackEnd builds a JSON body, posts it on an IO thread and handles the
 * reply on the main thread. The request's Disposable is shared with onStop, which cancels it.
 */
package com.welronor.usermodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.naviahelp.Constants;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back image and the submit label, and as the ApiCallback that
 * receives the profile fetched in onCreate.
 */
public class MedicalInformationActivity extends AppCompatActivity implements View.OnClickListener, ApiCallback {
    Activity mActivity;
    /**
     * Read from the MEDICAL_HISTORY_FROM_REGISTRATION extra; it decides where the back image and
     * the back key lead.
     */
    boolean isIntentFromSignUp;
    Spinner spinner_blood_group;
    /**
     * Stays empty until a real blood group is picked. Choosing "Please select" afterwards does not
     * clear it, so the last real choice is the one that gets sent.
     */
    String mBloodGroup = "";
    /**
     * Set in onSubscribe of the save request so that onStop can cancel it; it stays null until the
     * first submit.
     */
    Disposable disposable;
    Spinner  spinner_no_of_children;
    /**
     * Text of the chosen children count, or "" while "Please select" is chosen; it is sent only
     * for a female user.
     */
    String mNoOfChildren = "";
    EditText et_allergies, et_weight, et_dental_history;
    CheckBox cb_asthma, cb_hypertension, cb_cancer, cb_hepatitis, cb_epilepsy, cb_kidney,
            cb_diabetes_family, cb_heart_disease_family, cb_tuberclosis_family, cb_hypertension_family,
            cb_diabetes, cb_heart_disease, cb_tuberclosis, cb_mental_order;
    ProgressBar progressBar;
    ScrollView layout_medical_info;
    TextView tv_no_of_children;
    RadioButton rb_pre_menopausal,rb_post_menopausal;
    Spinner spinner_feet, spinner_inches;
    /**
     * Picked in the spinners. sendToBackEnd turns them into centimetres, and onApiCallSuccess sets
     * them back from the loaded height.
     */
    int mFeet = 0, mInches = 0;
    /**
     * height_cm is overwritten with the computed height on each submit.
     */
    double height_cm = 0, weight = 0;
    CardView info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_information1);
        mActivity = this;
     Toolbar  toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Medical Profile");
        setSupportActionBar(toolbar);
        // Defaults to false when the extra is absent, so the screen then acts as a plain edit
        // screen.
        isIntentFromSignUp = getIntent().getBooleanExtra("MEDICAL_HISTORY_FROM_REGISTRATION", false);
        Typeface barlowRegular = FontCache.getTypeFace("BarlowRegular.otf", this);
        layout_medical_info = (ScrollView) findViewById(R.id.layout_medical_info);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(FontCache.getTypeFace("BarlowBold.otf", mActivity));
        TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setTypeface(FontCache.getTypeFace("BarlowBold.otf", mActivity));
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        TextView tv_select_height = (TextView) findViewById(R.id.tv_select_height);
        TextView tv_enter_weight = (TextView) findViewById(R.id.tv_enter_weight);
        TextView tv_blood_group = (TextView) findViewById(R.id.tv_blood_group);
        et_weight = (EditText) findViewById(R.id.et_weight);
        info=(CardView)findViewById(R.id.card_label_info);
        // Weight may have at most three digits before the point and two after it, for example
        // "72.55"; see DecimalDigitsInputFilter.
        et_weight.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        et_allergies = (EditText) findViewById(R.id.et_allergies);
        TextView tv_label_basic_info = (TextView) findViewById(R.id.tv_label_basic_info);
        TextView tv_description = (TextView) findViewById(R.id.tv_description);
        TextView tv_label_select_diseases = (TextView) findViewById(R.id.tv_label_select_diseases);
        cb_diabetes = (CheckBox) findViewById(R.id.cb_diabetes);
        cb_hypertension = (CheckBox) findViewById(R.id.cb_hypertension);
        cb_asthma = (CheckBox) findViewById(R.id.cb_asthma);
        cb_tuberclosis = (CheckBox) findViewById(R.id.cb_tuberclosis);
        cb_cancer = (CheckBox) findViewById(R.id.cb_cancer);
        cb_heart_disease = (CheckBox) findViewById(R.id.cb_heart_disease);
        cb_epilepsy = (CheckBox) findViewById(R.id.cb_epilepsy);
        cb_kidney = (CheckBox) findViewById(R.id.cb_kidney);
        cb_hepatitis = (CheckBox) findViewById(R.id.cb_hepatitis);
        cb_hypertension_family = (CheckBox) findViewById(R.id.cb_hypertension_family);
        cb_diabetes_family = (CheckBox) findViewById(R.id.cb_diabetes_family);
        cb_tuberclosis_family = (CheckBox) findViewById(R.id.cb_tuberclosis_family);
        cb_heart_disease_family = (CheckBox) findViewById(R.id.cb_heart_disease_family);
        et_dental_history = (EditText) findViewById(R.id.et_dental_history);
        TextView tv_past_history = (TextView) findViewById(R.id.tv_past_history);
        TextView tv_label_family_history = (TextView) findViewById(R.id.tv_label_family_history);
        TextView tv_label_allergies = (TextView) findViewById(R.id.tv_label_allergies);
        TextView tv_label_other = (TextView) findViewById(R.id.tv_label_other);
        TextView tv_label_dental_history = (TextView) findViewById(R.id.tv_label_dental_history);
        tv_no_of_children = (TextView) findViewById(R.id.tv_no_of_children);
        rb_pre_menopausal=(RadioButton) findViewById(R.id.rb_pre_menopausal);
        rb_post_menopausal=(RadioButton) findViewById(R.id.rb_post_menopausal);
        cb_diabetes.setTypeface(barlowRegular);
        cb_hypertension.setTypeface(barlowRegular);
        cb_asthma.setTypeface(barlowRegular);
        cb_tuberclosis.setTypeface(barlowRegular);
        cb_cancer.setTypeface(barlowRegular);
        cb_heart_disease.setTypeface(barlowRegular);
        cb_epilepsy.setTypeface(barlowRegular);
        cb_hepatitis.setTypeface(barlowRegular);
        cb_kidney.setTypeface(barlowRegular);
        tv_past_history.setTypeface(barlowRegular);
        tv_label_family_history.setTypeface(barlowRegular);
        tv_label_allergies.setTypeface(barlowRegular);
        tv_label_other.setTypeface(barlowRegular);
        tv_label_dental_history.setTypeface(barlowRegular);
        cb_hypertension_family.setTypeface(barlowRegular);
        cb_diabetes_family.setTypeface(barlowRegular);
        cb_heart_disease_family.setTypeface(barlowRegular);
        cb_tuberclosis_family.setTypeface(barlowRegular);
        tv_label_basic_info.setTypeface(barlowRegular);
        tv_label_select_diseases.setTypeface(barlowRegular);
        spinner_feet = (Spinner) findViewById(R.id.spinner_feet);
        spinner_inches = (Spinner) findViewById(R.id.spinner_inches);
        spinner_blood_group =  (Spinner) findViewById(R.id.spinner_blood_group);
        spinner_no_of_children = (Spinner) findViewById(R.id.spinner_no_of_children);
        // Each array's position doubles as its value: feet index 5 is "5" and inches index 11 is
        // "11", so onApiCallSuccess can select an entry by number. The feet, blood group and
        // children lists have a placeholder at index 0, which is why their listeners treat
        // position 0 apart.
        final String[] array_feet={"Please Select","1","2","3","4","5","6","7","8","9"};
        final String[] array_inches={"0","1","2","3","4","5","6","7","8","9","10","11"};
        final String[] array_blood_group = {"Please select", "A+", "A-", "AB+", "AB-", "B+", "B-", "O+", "O-"};
        final String[] array_no_of_children={"Please select", "1", "2", "3", "4", "5", "6", "7", "8", "9","10"};
        ArrayAdapter<String>feetAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array_feet);
        ArrayAdapter<String>inchesAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array_inches);
        ArrayAdapter<String> blood_group_adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array_blood_group);
        ArrayAdapter<String>no_of_children_adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array_no_of_children);
        spinner_feet.setAdapter(feetAdapter);
        spinner_inches.setAdapter(inchesAdapter);
        spinner_blood_group.setAdapter(blood_group_adapter);
        spinner_no_of_children.setAdapter(no_of_children_adapter);
        // These listeners also run after setSelection is called, including the calls in
        // onApiCallSuccess, so the fields stay in step with what the spinners show.
        spinner_no_of_children.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Please select" clears the count, so an empty string is sent.
                if (position == 0) {
                    mNoOfChildren = "";
                } else {
                    mNoOfChildren = array_no_of_children[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_blood_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored here, which leaves mBloodGroup at its previous value.
                if (position == 0) {

                } else {
                    mBloodGroup = array_blood_group[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_feet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder; mFeet then keeps its previous value, which starts
                // at 0.
                if (position == 0) {

                } else {
                    mFeet = Integer.parseInt(array_feet[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_inches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The inches list has no placeholder, so every position, including 0, is a real
                // value.
                mInches = Integer.parseInt(array_inches[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The comparison ignores case, so "male" or "MALE" also hides these fields; any other or
        // missing gender leaves them shown.
        if (MyPrefs.getString(mActivity, "pref_gender", "").toLowerCase().equals("Male".toLowerCase())) {
            tv_label_other.setVisibility(View.GONE);
            rb_post_menopausal.setVisibility(View.GONE);
            rb_pre_menopausal.setVisibility(View.GONE);
            spinner_no_of_children.setVisibility(View.GONE);
            tv_no_of_children.setVisibility(View.GONE);
            info.setVisibility(View.GONE);

        }
        tv_select_height.setTypeface(barlowRegular);
        tv_enter_weight.setTypeface(barlowRegular);
        tv_blood_group.setTypeface(barlowRegular);
        et_allergies.setTypeface(barlowRegular);
        et_allergies.setTypeface(barlowRegular);
        et_weight.setTypeface(barlowRegular);
        tv_description.setTypeface(barlowRegular);
        tv_no_of_children.setTypeface(barlowRegular);
        rb_post_menopausal.setTypeface(barlowRegular);
        rb_pre_menopausal.setTypeface(barlowRegular);

        // Together, the two listeners make the buttons mutually exclusive: checking one clears the
        // other. Clearing fires the other listener with false, which does nothing, so the two
        // never loop.
        rb_post_menopausal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_pre_menopausal.setChecked(false);
                }
            }
        });
        rb_pre_menopausal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_post_menopausal.setChecked(false);
                }
            }
        });

        tv_submit.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // The progress bar stays visible until onApiCallSuccess or onApiCallFailure hides it. The
        // activity implements ApiCallback, so the fetched profile comes back through those two
        // methods.
        progressBar.setVisibility(View.VISIBLE);
        UserApiHandler.getUserMedicalInformation(this, this);
    }

    @Override
    public void onClick(View v) {
        // In the sign-up flow, the back image opens the home screen through the module callback.
        // finishAffinity then closes this activity and those below it with the same affinity;
        // otherwise only this screen closes.
        if (v.getId() == R.id.img_back) {
            if (isIntentFromSignUp) {
                UserDelegate.USER_MODULE_CALLBACK.startHomeActivity();
                finishAffinity();
            } else {
                finish();
            }

        } else if (v.getId() == R.id.tv_submit) {
            // The progress bar shows from this tap until onNext or onError hides it.
            progressBar.setVisibility(View.VISIBLE);
            sendToBackEnd();

        }
    }

    /**
     * Reads every form field into one JSON body and posts it. Checkbox states go as booleans, and
     * family history uses keys prefixed with "f".
     */
    void sendToBackEnd() {
        final String finalURL = "https://api.healthservice.example/app/" + "post/patient/medicalprofile";
        JSONObject data = new JSONObject();
        try {
            // The patient is identified by the "phone_id" preference, which becomes "" when that
            // preference is unset.
            data.put("patient_number", MyPrefs.getString(mActivity, "phone_id", ""));
            data.put("asthma", cb_asthma.isChecked());
            data.put("hepatitis", cb_hepatitis.isChecked());
            data.put("epilepsy", cb_epilepsy.isChecked());
            data.put("hypertension", cb_hypertension.isChecked());
            data.put("heart_disease", cb_heart_disease.isChecked());
            data.put("kidney_disease", cb_kidney.isChecked());
            data.put("tuberculosis", cb_tuberclosis.isChecked());
            data.put("diabetes", cb_diabetes.isChecked());
            data.put("cancer", cb_cancer.isChecked());
            // Always sent as the string "False"; no checkbox feeds this key.
            data.put("other_mental_disease", "False");
            data.put("fhypertension", cb_hypertension_family.isChecked());
            data.put("fheart_disease", cb_heart_disease_family.isChecked());
            data.put("ftuberculosis", cb_tuberclosis_family.isChecked());
            data.put("fdiabetes", cb_diabetes_family.isChecked());

            // Text equal to "null" in any letter case is left out of the body, matching the "null"
            // text that onApiCallSuccess refuses to show. Empty text is still sent as "".
            if (!et_dental_history.getText().toString().toLowerCase().equals("null")) {
                data.put("dental_history", et_dental_history.getText().toString());
            }

            if (!et_allergies.getText().toString().toLowerCase().equals("null")) {
                data.put("allergies", et_allergies.getText().toString());
            }
            data.put("blood_group", mBloodGroup);
            // Height is sent in centimetres as (feet × 12 + inches) × 2.54, so 5 ft 2 in gives 62
            // × 2.54 = 157.48. The assignment also stores the result in height_cm. With no feet
            // picked, mFeet is 0 and only the inches count.
            data.put("height", height_cm = ((mFeet * 12) + mInches) * 2.54);
            // Weight goes as the raw text, already limited by the input filter; an empty field
            // sends "".
            data.put("weight", et_weight.getText().toString());
            // Only a stored value of exactly "Female" sends the children count and menopause
            // state. Any other value, including "female", sends menopausal false and an empty
            // count.
            if (MyPrefs.getString(mActivity, "pref_gender", "").equals("Female")) {
                //female
                data.put("children", "" + mNoOfChildren);

                // A checked post-menopausal button sends false. Otherwise true is sent, including
                // when neither button is checked.
                if (rb_post_menopausal.isChecked()) {
                    data.put("menopausal", false);
                } else {
                    data.put("menopausal", true);
                }

            } else {
                data.put("menopausal", false);
                data.put("children","");
            }


        } catch (Exception e) {
            // A failed put is only logged; the request below still goes out with the keys added
            // before the failure.
            e.printStackTrace();
        }

        // defer holds back the blocking post until subscription. subscribeOn(Schedulers.io()) runs
        // it off the main thread, and observeOn hands results back to the main thread, where the
        // views may be touched. An exception thrown inside call arrives in onError.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE).postRequest(finalURL, data.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                 // Kept so that onStop can dispose of the request; after disposal none of the
                 // callbacks below run.
                 disposable = d;
            }

            @Override
            public void onNext(String s) {
                try {

                    // A body that is not JSON, or that lacks "result" or "error_reason", throws
                    // JSONException and is reported below as a connection error or a generic
                    // error.
                    JSONObject response = new JSONObject(s);

                    if (response.getString("result").equals("SUCCESS")) {
                        Toasty.success(MyApplication.getContext(), "Medical History Updated", Toast.LENGTH_SHORT).show();
                       // After a successful save, a user who is not logged in is sent to
                       // LoginActivity with the activities below cleared. A logged-in user just
                       // returns to the previous screen.
                       if(!UserDelegate.getInstance(UserDelegate.APP_NAME,UserDelegate.VERSION_CODE).isUserLoggedIn(MedicalInformationActivity.this)){
                           Intent loginActivityIntent = new Intent(MedicalInformationActivity.this, LoginActivity.class);
                           startActivity(loginActivityIntent);
                           finishAffinity();
                       }
                       else{
                           finish();
                       }
                    } else if (response.getString("result").equals("FAILURE")) {


                        // A FAILURE result, and any other result, shows the server's error_reason
                        // in a dialog and keeps the screen open.
                        HelperFunctions.displayDialog(mActivity, response.getString("error_reason"));

                    } else {

                        HelperFunctions.displayDialog(mActivity, response.getString("error_reason"));

                    }
                } catch (JSONException jse) {
                    // Parsing failed; the message shown depends on whether a connection is
                    // available at this moment.
                    if (!HelperFunctions.isInternetAvailable(mActivity)) {
                        HelperFunctions.displayDialog(mActivity, getString(R.string.cantConnectToInternet));
                    } else {

                        HelperFunctions.displayDialog(mActivity, getString(R.string.SomethingWentWrong));
                    }
                }
                // Reached after every outcome of onNext, including the parse-error path.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // Errors raised while making the request end here; the message again depends on
                // current connectivity.
                progressBar.setVisibility(View.GONE);
                if (!HelperFunctions.isInternetAvailable(mActivity)) {
                    HelperFunctions.displayDialog(mActivity, getString(R.string.cantConnectToInternet));
                } else {

                    HelperFunctions.displayDialog(mActivity, getString(R.string.SomethingWentWrong));
                }
            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen first; in the sign-up flow LoginActivity is
        // then started on top.
        if (isIntentFromSignUp) {
            Intent loginActivityIntent = new Intent(this, LoginActivity.class);
            startActivity(loginActivityIntent);
            finish();
        }
    }

    /**
     * Fills the form from the fetched profile. The object is cast to JSONObject, and the "data"
     * object supplies each field under the same names that sendToBackEnd posts.
     */
    @Override
    public void onApiCallSuccess(Object object) {
        JSONObject response = (JSONObject) object;
        try {
            // The form is made visible only on SUCCESS. FAILURE shows error_reason, and on every
            // path the progress bar is hidden at the end.
            if (response.getString("result").equals("SUCCESS")) {
                try {
                    // One try covers all fields, so the first missing key or wrong type stops the
                    // rest from being filled, yet the form is still shown below. org.json's
                    // getBoolean also accepts the strings "true" and "false".
                    JSONObject data = response.getJSONObject("data");
                    cb_asthma.setChecked(data.getBoolean("asthma"));
                    cb_hepatitis.setChecked(data.getBoolean("hepatitis"));
                    cb_cancer.setChecked(data.getBoolean("cancer"));
                    cb_hypertension.setChecked(data.getBoolean("hypertension"));
                    cb_epilepsy.setChecked(data.getBoolean("epilepsy"));
                    cb_tuberclosis.setChecked(data.getBoolean("tuberculosis"));
                    cb_kidney.setChecked(data.getBoolean("kidney_disease"));

                    cb_diabetes.setChecked(data.getBoolean("diabetes"));
                    cb_heart_disease.setChecked(data.getBoolean("heart_disease"));
                    //family history
                    JSONObject family_history = data.getJSONObject("family_history");
                    cb_hypertension_family.setChecked(family_history.getBoolean("fhypertension"));
                    cb_heart_disease_family.setChecked(family_history.getBoolean("fheart_disease"));
                    cb_tuberclosis_family.setChecked(family_history.getBoolean("ftuberculosis"));
                    cb_diabetes_family.setChecked(family_history.getBoolean("fdiabetes"));
                    //dental history
                    if (!data.getString("dental_history").equals("null")) {
                        et_dental_history.setText(data.getString("dental_history"));
                    }

                    if (!data.getString("allergies").equals("null")) {
                        et_allergies.setText(data.getString("allergies"));
                    }
                    // setText also runs the decimal input filter, so a stored weight with more
                    // than two decimals, such as 80.125, is replaced by empty text.
                    et_weight.setText(data.getString("weight"));
                    // Height has its own try, so a missing or unparsable height leaves the height
                    // spinners alone but lets blood group and the later fields still load.
                    try {
                        // height arrives in centimetres; split it into feet and remaining inches
                        String s = data.getString("height");
                        // Height arrives in centimetres, for example 157.48 (saved as 5 ft 2 in):
                        // 157.48 / 2.54 = 61.99999 inches, rounded to 62 = 5 feet 2 inches.
                        int mFeetValue = (int) (Math.round(Double.parseDouble(s) / 2.54) / 12);
                        int mInchesValue = (int) (Math.round(Double.parseDouble(s) / 2.54) % 12);
                        mFeet = mFeetValue;
                        mInches = mInchesValue;
                        // The feet index equals the number of feet, so 5 selects "5" and 0 selects
                        // "Please Select"; the inches index equals the inches.
                        spinner_feet.setSelection(mFeet);
                        spinner_inches.setSelection(mInches);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    String blood_group = data.getString("blood_group");
                    // The cases follow array_blood_group's order, and an unknown or empty group
                    // leaves "Please select". The selection listener then copies the value into
                    // mBloodGroup, so an untouched form re-submits the loaded group.
                    switch (blood_group) {
                        case "A+":
                            spinner_blood_group.setSelection(1);
                            break;
                        case "A-":
                            spinner_blood_group.setSelection(2);
                            break;
                        case "AB+":
                            spinner_blood_group.setSelection(3);
                            break;
                        case "AB-":
                            spinner_blood_group.setSelection(4);
                            break;
                        case "B+":
                            spinner_blood_group.setSelection(5);
                            break;
                        case "B-":
                            spinner_blood_group.setSelection(6);
                            break;
                        case "O+":
                            spinner_blood_group.setSelection(7);
                            break;
                        case "O-":
                            spinner_blood_group.setSelection(8);
                            break;
                    }
                    // Menopause state and children count are restored only for a female user,
                    // ignoring case.
                    if (MyPrefs.getString(mActivity, "pref_gender", "").toLowerCase().equals("Female".toLowerCase())) {
                        // "pre" checks the pre button and "post" checks the post button; any other
                        // value leaves both as they are.
                        if(data.getString("menopausal").equals("pre")){
                            rb_pre_menopausal.setChecked(true);
                        }
                        else if(data.getString("menopausal").equals("post")){
                            rb_post_menopausal.setChecked(true);
                        }
                        if (data.getString("children") != null) {
                            // "" maps to the placeholder, and "1" to "10" map to the matching
                            // position; any other value leaves the selection unchanged.
                            switch (data.getString("children")) {
                                case "":
                                    spinner_no_of_children.setSelection(0);
                                    break;
                                case "1":
                                    spinner_no_of_children.setSelection(1);
                                    break;
                                case "2":
                                    spinner_no_of_children.setSelection(2);
                                    break;
                                case "3":
                                    spinner_no_of_children.setSelection(3);
                                    break;
                                case "4":
                                    spinner_no_of_children.setSelection(4);
                                    break;
                                case "5":
                                    spinner_no_of_children.setSelection(5);
                                    break;
                                case "6":
                                    spinner_no_of_children.setSelection(6);
                                    break;
                                case "7":
                                    spinner_no_of_children.setSelection(7);
                                    break;
                                case "8":
                                    spinner_no_of_children.setSelection(8);
                                    break;
                                case "9":
                                    spinner_no_of_children.setSelection(9);
                                    break;
                                case "10":
                                    spinner_no_of_children.setSelection(10);
                                    break;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shown even when the inner try stopped early, so the form may be only partly
                // filled.
                layout_medical_info.setVisibility(View.VISIBLE);

            } else if (response.getString("result").equals("FAILURE")) {
                HelperFunctions.displayDialog(mActivity, response.getString("error_reason"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every path, including after the exceptions caught above.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onApiCallFailure(String errMsg) {
        // A failed fetch only shows a toast, chosen by current connectivity; this path does not
        // make layout_medical_info visible.
        progressBar.setVisibility(View.GONE);
        if (!HelperFunctions.isInternetAvailable(mActivity)) {
            Toasty.error(mActivity, getString(R.string.PleaseConnectToNet), Toast.LENGTH_SHORT).show();
        } else {
            Toasty.error(mActivity, getString(R.string.SomethingWentWrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthTokenRefreshRequired() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels an unfinished save request when the screen stops, so its callbacks no longer
        // touch this activity; disposable is null until the first submit.
        if (disposable != null) {
            disposable.dispose();
        }
    }
    @Override
    protected void onRestart() {
        // When these static values are null, the home screen is started again in a fresh task. Its
        // class name is the stored PACKAGE preference plus ".HomeActivity", and CLEAR_TASK with
        // NEW_TASK removes the existing activities. If no such class exists, the process exits.
        if (UserDelegate.APP_NAME == null || UserDelegate.VERSION_CODE == null) {
            try {
                Intent restartIntent = new Intent(this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity"));
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(restartIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }

        }
        // Runs in both cases, after any restart intent has been sent.
        super.onRestart();
    }

    /**
     * Limits the digits of a decimal number as it is typed; onCreate installs it on et_weight with
     * (3, 2).
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (3, 2) the pattern becomes [0-9]{0,3}+((\.[0-9]{0,2})?)||(\.)? and the "||"
            // leaves an empty alternative, so empty text matches.
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The text as it would be after the edit is tested, so "123." and "123.45" are
            // accepted, while a fourth whole digit or a third decimal digit is refused.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(result);
            // Returning "" replaces the inserted text with nothing, which refuses it, while null
            // keeps the input as typed. A deletion has an empty source, so returning "" still lets
            // the removal happen.
            if (!matcher.matches())
                return "";
            return null;
        }

    }
}
