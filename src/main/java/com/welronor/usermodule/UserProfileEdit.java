/*
 * Lets the signed-in user change name, date of birth and gender. onCreateView fills the form from
 * preferences and wires the date label and the save button. onDateSet keeps mDob in year-month-day
 * form and shows the label as day/month/year. saveProfile posts the values on an IO thread and
 * handles the reply on the main thread. mDob is shared by the cached value, the picker and the
 * save, and saving is refused while it is empty; onStop disposes the pending request.
 */
package com.welronor.usermodule;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in user's name, date of birth and gender. Starts from the values cached in
 * preferences, sends them to the same user endpoint that registration uses (for "update-user"),
 * and on success stores them back in preferences and returns to the previous screen.
 */
public class UserProfileEdit extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Set in onCreateView; every preference read or write, toast and dialog below goes through it.
     */
    private Activity mContext;
    /**
     * Kept as fields because onDateSet rewrites the date label, and saveProfile and its observer
     * toggle the save button and the progress bar.
     */
    private TextView tv_dob, tv_save;
    private ProgressBar progressBar;
    /**
     * The latest save request's subscription: null until the first save, and disposed in onStop.
     */
    private Disposable disposable;
    // "yyyy-MM-dd", as the server keeps it
    private String mDob = "";

    /**
     * Builds the form, copies cached values into it and attaches the date and save handlers;
     * nothing is sent until save is tapped and every check passes.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.module_user_profile_edit, container, false);

        final EditText et_first_name = (EditText) view.findViewById(R.id.et_first_name);
        final EditText et_last_name = (EditText) view.findViewById(R.id.et_last_name);
        final RadioButton rb_male = (RadioButton) view.findViewById(R.id.rb_male);
        final RadioButton rb_female = (RadioButton) view.findViewById(R.id.rb_female);
        final RadioButton rb_other = (RadioButton) view.findViewById(R.id.rb_other);
        tv_dob = (TextView) view.findViewById(R.id.tv_dob);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        et_first_name.setText(MyPrefs.getString(mContext, "pref_first_name", ""));
        // The last name lives under pref_last_class, and saveProfile writes the same key, so the
        // two must change together.
        et_last_name.setText(MyPrefs.getString(mContext, "pref_last_class", ""));
        String gender = MyPrefs.getString(mContext, "pref_gender", "");
        // Each button is checked only on a case-insensitive match, so an empty or unknown cached
        // gender leaves all three unchecked.
        rb_male.setChecked(gender.equalsIgnoreCase("Male"));
        rb_female.setChecked(gender.equalsIgnoreCase("Female"));
        rb_other.setChecked(gender.equalsIgnoreCase("Other"));

        // pref_student_dob is "dd-MM-yyyy"
        String cachedDob = MyPrefs.getString(mContext, "pref_student_dob", "");
        // The picker's starting date: the first of January 1980 unless a valid cached date
        // replaces it below.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(1980, 0, 1);
        // Only an exact two-two-four digit value is used; anything else leaves mDob empty and the
        // label unchanged, so the user must pick a date before saving.
        if (cachedDob.matches("\\d{2}-\\d{2}-\\d{4}")) {
            String[] parts = cachedDob.split("-");
            // The parts are DD, MM and YYYY; reordered they give YYYY-MM-DD for the server, and
            // the label below shows DD/MM/YYYY.
            mDob = parts[2] + "-" + parts[1] + "-" + parts[0];
            // Calendar months are zero-based, so a cached month of 03 becomes index 2.
            calendar.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
            tv_dob.setText(parts[0] + "/" + parts[1] + "/" + parts[2]);
        }

        tv_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on whatever the calendar holds, the cached birth date or the
                // default, and reports the choice to onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(UserProfileEdit.this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // the picker is a framework DialogFragment
                dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are trimmed, so leading or trailing spaces neither count toward the length
                // nor get sent.
                String firstName = et_first_name.getText().toString().trim();
                String lastName = et_last_name.getText().toString().trim();
                // Only one or two characters are refused; a three-letter first name passes despite
                // the message's wording.
                if (firstName.length() < 3) {
                    Toast.makeText(mContext, "First name should be more than 3 characters", Toast.LENGTH_SHORT).show();
                } else if (lastName.isEmpty()) {
                    Toast.makeText(mContext, "Enter last name", Toast.LENGTH_SHORT).show();
                } else if (mDob.isEmpty()) {
                    Toast.makeText(mContext, getString(R.string.pleaseSelectDate), Toast.LENGTH_SHORT).show();
                } else if (HelperFunctions.convertDateStringTolong(mDob, 1) > System.currentTimeMillis() - 567648000000L) {
                    Toast.makeText(mContext, "Age should be greater than 18 years", Toast.LENGTH_SHORT).show();
                } else {
                    // Any state where neither Male nor Female is checked, including none checked
                    // at all, is sent as Other.
                    saveProfile(firstName, lastName, rb_male.isChecked() ? "Male" : (rb_female.isChecked() ? "Female" : "Other"));
                }
            }
        });
        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based: index 8 becomes "09", and index 9 becomes "10" with no
        // padding.
        String month = (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1);
        String day = (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
        mDob = year + "-" + month + "-" + day;
        tv_dob.setText(day + "/" + month + "/" + year);
    }

    /**
     * Disables save and shows progress before the request; both are undone in onNext and in
     * onError, so repeated taps cannot start parallel saves.
     */
    private void saveProfile(final String firstName, final String lastName, final String gender) {
        tv_save.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        final JSONObject json = new JSONObject();
        try {
            json.put("username", MyPrefs.getString(mContext, "phone_id", ""));
            json.put("device_id", MyPrefs.getString(mContext, "pref_pin", ""));
            json.put("name", firstName + " " + lastName);
            json.put("gender", gender);
            json.put("dob", mDob);
            json.put("appVersion", UserDelegate.VERSION_CODE);
            json.put("appName", UserDelegate.APP_NAME);
            json.put("for", "update-user");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // defer runs the blocking postRequest only at subscription, on the io scheduler, rather
        // than on the main thread while the chain is built; observeOn returns the result to the
        // main thread so the callbacks can touch views.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE)
                        .postRequest("https://api.carehub.example/core/user/", json.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onStop can cancel delivery of a reply that arrives after the screen has
                // stopped.
                disposable = d;
            }

            @Override
            public void onNext(String s) {
                progressBar.setVisibility(View.GONE);
                tv_save.setEnabled(true);
                try {
                    JSONObject response = new JSONObject(s);
                    // A reply without "result" throws JSONException and ends in the generic
                    // dialog; a non-SUCCESS reply shows the server's error_reason, or the generic
                    // dialog if that key is missing too.
                    if (response.getString("result").equals("SUCCESS")) {
                        MyPrefs.putString(mContext, "pref_first_name", firstName);
                        MyPrefs.putString(mContext, "pref_last_class", lastName);
                        MyPrefs.putString(mContext, "pref_gender", gender);
                        // mDob is converted back with HelperFunctions format 5 into the cached
                        // form; onCreateView reuses it only if it matches the two-two-four digit
                        // pattern.
                        MyPrefs.putString(mContext, "pref_student_dob",
                                HelperFunctions.convertLongToDate(HelperFunctions.convertDateStringTolong(mDob, 1), 5));
                        Toasty.success(mContext, "Profile updated").show();
                        // Leaves the form only on success; on any failure the user stays and can
                        // retry.
                        getFragmentManager().popBackStack();
                    } else {
                        HelperFunctions.displayDialog(mContext, response.getString("error_reason"));
                    }
                } catch (JSONException e) {
                    HelperFunctions.displayDialog(mContext, getString(R.string.SomethingWentWrong));
                }
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                tv_save.setEnabled(true);
                HelperFunctions.displayDialog(mContext, getString(R.string.SomethingWentWrong));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposable != null)
            disposable.dispose();
    }
}
