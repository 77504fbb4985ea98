/*
 * Shows a review list of the medicines passed in the fragment arguments and, on confirmation,
 * registers the treatment with the server. A "general" treatment is posted at once. A "care"
 * treatment, meant for another person, first goes through a phone-number dialog and a
 * one-time-code check, and is allowed only while the user's care count is under the pack limit. A
 * SUCCESS reply stores the returned treatment id in a preference map and starts a background task.
 * That task expands every medicine into dated dose tasks in the local database, sets an alarm for
 * the earliest future one, starts the task service and then opens the treatments list. Fields such
 * as treatmentType, addNotification, target_phone, careCount and mBundel carry state between the
 * dialogs, the network callbacks and the background task.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.service.TaskAlarm;
import com.telrerio.modules.treatmentmodule.data.service.TaskButlerService;
import com.telrerio.modules.treatmentmodule.data.service.WakefulIntentService;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a TreatmentBuilder activity, because onCreateView casts getActivity() to it to
 * set the action bar title.
 */
public class YourTreatment extends Fragment {
    /**
     * Static, so every instance shares it; it is written only through setSelectedIndex.
     */
    public static int selectedIndex;
    /**
     * onActivityResult matches this code to recognise the result of the contact picker.
     */
    static final int PICK_CONTACT_REQUEST = 1;  // The request code
    /**
     * Medicine list shown in the review list; it stays null if the "medicine" argument does not
     * parse.
     */
    JSONArray jsonArray = null;
    Bundle mBundel;
    /**
     * Longest "dur" value among the medicines, never below 1. For durations 5, 10 and 3 it ends at
     * 10. It is passed on to the treatments list and saved in preferences.
     */
    int max_days = 1;
    /**
     * Last tapped review row; it is only assigned.
     */
    JSONObject str;
    String remarks = "";//store remarks to be dsiplayed whenever notification for particular treatment pop up
    public TextView mNext;
    String treatmentType = "";
    /**
     * When false, addTask gives every new task repeat type -1, and insetInDB then sets no alarm. A
     * correct OTP sets it false, as does the No button of notificationDialog.
     */
    boolean addNotification = true;//user has option to turn off notification for treatment being made after enabling careTreatment option
    /**
     * Timeout timer for the sync progress dialog, created in onPreExecute and cancelled in
     * onPause.
     */
    Timer timerTaskCreateTreatment;
    EditText mphoneno;
    Dialog dialog1;
    TextView tv_doctor_name, tv_doctor_desc;
    ImageView img_doctor;
    private FloatingActionButton Edit_Treatment;
    String otp;
    EditText phone;
    /**
     * Static. It starts as the user's own phone_id and is replaced by the 10-character number
     * accepted in the care flow. It is sent as target_phone_number and saved under
     * "<name>:number".
     */
    static String target_phone;
    /**
     * Filled only from a picked contact.
     */
    private String phoneNumber;
    protected TasksDataSource data_source;
    private ListView mListview;
    private boolean doctorDialog = false;
    Timer timerTaskOfflineCreation;
    /**
     * Number of confirmed care treatments, stored in the "careTreatmentCount" preference and
     * compared against the pack limit.
     */
    private int careCount = 0;
    LinearLayout mOtherlayout;
    /**
     * Read only in onPostExecute; while it is false the treatments list is opened after syncing.
     */
    boolean openPharmacyScreen = false;
    /**
     * Edit mode: the edit endpoint is used and existing local tasks with this treatment's name are
     * deleted first.
     */
    boolean is_edit;
    /**
     * Reset before each insetInDB run and set by its catch; onPostExecute reads it to decide
     * between an error toast and navigation.
     */
    boolean insertFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.review_treatment, container, false);
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        // With no stored pack the user is treated as "FREE", which allows one care treatment.
        Constants.USER_PACK = MyPrefs.getString(getActivity(), "USER_PACK", "FREE");

        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackEntryCount; i++) {
            String backStackEntryName1 = supportFragmentManager.getBackStackEntryAt(i).getName();
        }

        //Acquiring static wakelog
        WakefulIntentService.acquireStaticLock(getActivity());
        // Arguments are required, since every step below reads keys from this bundle.
        mBundel = getArguments();
        is_edit = mBundel.getBoolean("is_edit", false);
        treatmentType = mBundel.getString("treatmentType");
        ((TreatmentBuilder) getActivity()).getSupportActionBar().setTitle("Review treatment for " + mBundel.getString("name"));
        data_source = TasksDataSource.getInstance(getActivity());
        target_phone = MyPrefs.getString(getActivity(), "phone_id", "");
        mNext = (TextView) view.findViewById(R.id.confirm_treatment);
        mphoneno = (EditText) view.findViewById(R.id.enter_phone);
        Edit_Treatment = (FloatingActionButton) view.findViewById(R.id.edit_treatment);
        mOtherlayout = (LinearLayout) view.findViewById(R.id.other_patient);
        mListview = (ListView) view.findViewById(R.id.review_list);
        try {
            // The "medicine" argument must hold a JSON array, because the loop below dereferences
            // jsonArray.
            jsonArray = new JSONArray(mBundel.getString("medicine"));
            Log.d("YourTreatment/TrtDetail", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // "dur" is a string holding an integer. A non-numeric value throws
                // NumberFormatException, which this catch does not cover.
                int duration = Integer.parseInt(jsonArray.getJSONObject(i).getString("dur"));
                if (duration > max_days)
                    max_days = duration;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ReviewTreatmentAdapter adapter = new ReviewTreatmentAdapter(getActivity(), jsonArray);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only records the tapped item; tapping does not change the list.
                str = (JSONObject) parent.getItemAtPosition(position);

            }
        });

        tv_doctor_desc = (TextView) view.findViewById(R.id.tv_doctor_name_desc);
        tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
        img_doctor = (ImageView) view.findViewById(R.id.img_doctor);

        // "doctor_name" must be present because it is trimmed. A blank or whitespace-only name
        // hides all three doctor views.
        if (mBundel.getString("doctor_name").trim().length() < 1) {
            tv_doctor_name.setVisibility(View.GONE);
            tv_doctor_desc.setVisibility(View.GONE);
            img_doctor.setVisibility(View.GONE);
        } else {
            tv_doctor_name.setText(mBundel.getString("doctor_name"));
        }
        Edit_Treatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing just returns to the previous screen in the back stack.
                getActivity().onBackPressed();
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A known type goes straight to its flow; an empty or null type is handled by the
                // dialog below.
                if (treatmentType != null) {
                    if (treatmentType.equals("general")) {
                        storetreatment();
                    }
                    if (treatmentType.equals("care")) {
                        System.out.println(Constants.USER_PACK);
                        // Limit example: a FREE pack with a count of 0 gives limit 1, so the phone
                        // dialog opens. With a count of 1 nothing happens and no message is shown.
                        // Other packs get a limit large enough to be effectively unlimited.
                        careCount = MyPrefs.getInt(getActivity(), "careTreatmentCount", 0);
                        int MAXCARETREATMENT = 5;
                        if (Constants.USER_PACK.equals("FREE")) {
                            MAXCARETREATMENT = 1;
                        } else MAXCARETREATMENT = 999999999;
                        if (careCount < MAXCARETREATMENT) {
                            mobiledialog();
                        }

                    }
                }
                // With no type given the user is asked. Yes stores the treatment as general; No
                // runs the same care-limit check as above.
                if (treatmentType == null || treatmentType.equals("")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Is this treatment for you?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    treatmentType = "general";
                                    storetreatment();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    treatmentType = "care";
                                    careCount = MyPrefs.getInt(getActivity(), "careTreatmentCount", 0);
                                    int MAXCARETREATMENT;
                                    if (Constants.USER_PACK.equals("FREE")) {
                                        MAXCARETREATMENT = 1;
                                    } else MAXCARETREATMENT = 999999999;
                                    if (careCount < MAXCARETREATMENT) {
                                        mobiledialog();
                                    }
                                }
                            })
                            .show();
                }
            }
        });
        return view;
    }

    /**
     * Yes leaves addNotification at true; No turns off alarms for the tasks created afterwards.
     */
    private void notificationDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Get notifications for this treatment?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addNotification = false;
                    }
                })
                .show();
    }

    /**
     * Removes every local task whose name equals mname, iterating over the list returned by
     * getAllTasks, then removes the treatment's history entry and its side effects.
     */
    public void deleteTreatment(String mname) {
        TasksDataSource db = TasksDataSource.getInstance(getActivity());
        List<Task> tasks = db.getAllTasks();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getName().equals(mname)) {
                db.deleteTask(tasks.get(i));
            }
        }
        HelperFunctions.deleteTreatmentFromHistory(getActivity(), mname);
        // also delete associated side effect
        db.deleteAllSideEffectsOfTreatment(mname);
    }


    /**
     * Every confirmation path ends here; the server post and local task creation both follow from
     * createTreatment.
     */
    public void storetreatment() {
        createTreatment(is_edit);
    }


    /**
     * Opens a phone-number picker; the chosen row comes back to onActivityResult under
     * PICK_CONTACT_REQUEST.
     */
    private void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setData(Uri.parse("content://contacts"));
        i.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(i, PICK_CONTACT_REQUEST);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // check whether the result is ok
        if (resultCode == Activity.RESULT_OK) {
            // Check for the request code, we might be usign multiple startActivityForReslut
            switch (reqCode) {
                case PICK_CONTACT_REQUEST:
                    Uri contactData = data.getData();
                    String number;
                    // Reads only the number column of the picked phone row.
                    Cursor cursor = getActivity().getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

                    cursor.moveToFirst();
                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    cursor.close();
                    // Example: "+1 (555) 010-9999" becomes "15550109999", which has 11 digits, so
                    // the last 10 give "5550109999".
                    number = number.replaceAll("[^0-9]", "");
                    // keep only the last 10 digits
                    if (number.length() > 10) {
                        number = number.substring(number.length() - 10);
                    }
                    System.out.println("Phone number is : " + number);
                    // phone is the field created by mobiledialog, so this result is expected only
                    // while that dialog is open.
                    phone.setText(number);
                    phoneNumber = number;
                    break;
            }
        }
    }

    /**
     * Asks for the patient's number, typed or picked from contacts. Done accepts exactly 10
     * characters, stores them in target_phone and requests an OTP for them. Fewer characters show
     * a message; more than 10 match neither branch, so nothing further happens.
     */
    public void mobiledialog() {
        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.mobile_number, null, false);
        Button mobile_number = (Button) dialogLayout.findViewById(R.id.ContactListButton);
        mobile_number.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pickContact();
            }

        });
        phone = (EditText) dialogLayout.findViewById(R.id.enter_phone);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Please add number of the patient ")
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The check counts characters, not digits; the picker supplies digits
                        // only, typed text may not.
                        if (phone.getText().toString().length() == 10) {
                            dialog.dismiss();
                            dialog.cancel();
                            target_phone = phone.getText().toString();
                            sendOtp(target_phone);
                        } else if (phone.getText().toString().length() >= 0 && phone.getText().toString().length() < 10) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Enter valid phone number")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    }
                }).setView(dialogLayout)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Non-cancelable dialog that compares the typed code with the otp field filled by sendOtp. A
     * match increments and saves the care count, turns notifications off and stores the treatment.
     * A mismatch shows a message and keeps the dialog open.
     */
    public void showotpdialog() {
        dialog1 = new Dialog(getActivity());
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.enter_otp);
        dialog1.setCancelable(false);
        final EditText otp1 = (EditText) dialog1.findViewById(R.id.otp);
        // Only the width changes; the attributes are copied from the window and applied after
        // show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog1.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog1.show();
        dialog1.getWindow().setAttributes(lp);

        dialog1.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

        dialog1.findViewById(R.id.save_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otp1.getText().toString().equals(otp)) {
                    careCount++;
                    MyPrefs.putInt(getActivity(), "careTreatmentCount", careCount);
                    // Care treatments are therefore stored with repeat type -1, and insetInDB sets
                    // no alarm for them.
                    addNotification = false;
                    storetreatment();
                    dialog1.dismiss();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Enter valid otp.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }

            }
        });


    }

    /**
     * Hands the action bar back to the host with a custom view instead of a title.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }


    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
    }

    /**
     * Posts the phone number for an OTP. defer makes the blocking request run only on
     * subscription, on an io thread, while the callbacks run on the main thread.
     */
    public void sendOtp(String target_phone) {
        final JSONObject json = new JSONObject();
        try {
            json.put("phone_number", target_phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                return Observable.just(
    OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE).postRequest("https://app.example/api/send_otp", json.toString())
                );
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only this exact result text stores the code and opens the OTP dialog; any
                    // other result does nothing.
                    if (jsonObject.get("result").equals("OTP has been sent to the phone")) {
                        otp = jsonObject.getString("OTP");
                        showotpdialog();
                    }
                } catch (JSONException e) {
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }


                // This second request reuses the same payload; any exception from it is only
                // printed and does not affect the OTP dialog already shown.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://app.example/api/send_otp");
                try {
                    httppost.setEntity(new StringEntity(json.toString()));
                    HttpResponse httpResponse = httpclient.execute(httppost);
                    String responseText = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject json = new JSONObject(responseText);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Get all medicine from bundle
    // create Task object for each medicine
    // add medicine data
    private void insetInDB() {
        // For each medicine, one task is created for every dose time on each scheduled day.
        // Example: "dur" 10 with "Alternate day/Once in two days" steps j through 0, 2, 4, 6 and
        // 8, which is 5 days; with both "a" and "e" times set this gives 10 tasks.
        JSONArray json_med_arr;
        Task mtask = null;
        ArrayList<Task> mtaskList = new ArrayList<>();

        try {
            // Reparses the bundle rather than using jsonArray, so it does not depend on the review
            // list.
            json_med_arr = new JSONArray(mBundel.getString("medicine"));
            Log.d("YourTreatment/MedDetail", json_med_arr.toString());

            for (int i = 0; i < json_med_arr.length(); i++) {
                JSONObject mJsonObjectMed = json_med_arr.getJSONObject(i);
                String name = mJsonObjectMed.getString("medicine_name");
                int days = Integer.parseInt(mJsonObjectMed.getString("dur"));

                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // An unrecognised "other" value gives a step of 1, meaning daily.
                int OtherIncrement = getOtherIncrement(mJsonObjectMed.getString("other"));
                for (int j = 0; j < days; j = j + OtherIncrement) {
                    // A fresh calendar per day is needed because getTime changes its hour and
                    // minute. The start date is parsed again and shifted by j days.
                    Calendar c = Calendar.getInstance();
                    c.setTime(mSimpleDateFormat.parse(mJsonObjectMed.getString("start_date")));
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    // getTime resets milliseconds to 0 before any task time is read, so this value
                    // never reaches a task.
                    c.set(Calendar.MILLISECOND, 924);
                    c.add(Calendar.DATE, j);

                    System.out.println(c.getTime().toString());

                    String morning = mJsonObjectMed.getString("a");
                    String evening = mJsonObjectMed.getString("e");
                    String mid = mJsonObjectMed.getString("m");
                    String dose = mJsonObjectMed.getString("dose");
                    String intake_type = mJsonObjectMed.getString("intake_type");
                    // Each task receives the remarks of the medicine currently being processed.
                    remarks = mJsonObjectMed.getString("remarks");

                    System.out.println(mJsonObjectMed.getString("forever"));
                    float dose_f = 0;
                    try {
                        // A dose of exactly 1 drops the last character of the intake type, so
                        // "tablets" becomes "1 tablet" while "2" gives "2 tablets". A non-numeric
                        // dose, or an empty intake type with dose 1, throws; this catch prints it
                        // and the text is left unchanged.
                        dose_f = Float.parseFloat(dose);
                        if (dose_f == 1) {
                            intake_type = intake_type.substring(0, intake_type.length() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dose = dose + " " + intake_type;
                    // With no fixed times, the regimen chooses the preset times from Constants.
                    // Any regimen other than these two creates no tasks for that day.
                    if ((mid == null || mid.equals("")) && (morning == null || morning.equals("")) && (evening == null || evening.equals(""))) {
                        //no regimen found

                        if (mJsonObjectMed.getString("regimen").equals("4 times a day")) {
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FourTimesADay[0], i), dose, remarks);
                            mtaskList.add(mtask);
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FourTimesADay[1], i), dose, remarks);
                            mtaskList.add(mtask);
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FourTimesADay[2], i), dose, remarks);
                            mtaskList.add(mtask);
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FourTimesADay[3], i), dose, remarks);
                            mtaskList.add(mtask);
                        } else if (mJsonObjectMed.getString("regimen").equals("5 times a day")) {
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FiveTimesADay[0], i), dose, remarks);
                            mtaskList.add(mtask);
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FiveTimesADay[1], i), dose, remarks);
                            mtaskList.add(mtask);
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FiveTimesADay[2], i), dose, remarks);
                            mtaskList.add(mtask);
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FiveTimesADay[3], i), dose, remarks);
                            mtaskList.add(mtask);
                            mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), getTime(c, Constants.FiveTimesADay[4], i), dose, remarks);
                            mtaskList.add(mtask);
                        }
                    }
                    // Each non-empty "a", "m" or "e" time adds one task on the same day; getTime
                    // only moves the hour and minute of c.
                    if (morning.length() > 0) {
                        long m_time = getTime(c, morning, i);
                        mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), m_time, dose, remarks);
                        mtaskList.add(mtask);
                    }
                    if (mid.length() > 0) {
                        long m_time = getTime(c, mid, i);
                        mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), m_time, dose, remarks);
                        mtaskList.add(mtask);
                    }
                    if (evening.length() > 0) {
                        long m_time = getTime(c, evening, i);
                        mtask = addTask(mBundel.getString("name"), mJsonObjectMed.getString("medicine_name"), m_time, dose, remarks);
                        mtaskList.add(mtask);
                    }


                }

            }
            // set minimum time based on that call service
            Task minTask = null;
            // Finds the earliest due time among tasks not yet past due. Example: tasks at 08:00
            // today (already past), 20:00 today and 08:00 tomorrow give 20:00 today.
            Long minTime = 0l;
            for (int i = 0; i < mtaskList.size(); i++) {
                Task mTempTask = mtaskList.get(i);
                if (minTask == null && mTempTask.hasDateDue() && !mTempTask.isPastDue()) {
                    minTask = mTempTask;
                    minTime = minTask.getDateDue();
                    String readableTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(minTime));
                } else {
                    if (minTime > mTempTask.getDateDue() && mTempTask.hasDateDue() && !mTempTask.isPastDue()) {
                        minTask = mTempTask;
                        minTime = minTask.getDateDue();
                        String readableTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(minTime));
                    }
                }
            }
            // Repeat type -1 means notifications were declined, so no alarm is set then.
            if (minTask != null && minTask.getRepeatType() != -1) {
                new TaskAlarm().setAlarm(getActivity(), minTask);
                String readableTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(minTask.getDateDue()));
                System.out.println("Time-Damn::Time of alarm --> " + readableTime);
            }

            // The service is started after every insert pass that reaches here, whether or not an
            // alarm was set.
            Intent mTaskButlerService = new Intent(getActivity(), TaskButlerService.class);
            getActivity().startService(mTaskButlerService);


        } catch (Exception e) {
            // Any exception, such as a missing key, a bad date or a database error, marks the run
            // as failed. Tasks added before it remain in the database.
            e.printStackTrace();
            insertFailed = true;
            return;
        }
    }

    /**
     * Maps the "other" frequency text to the number of days between doses; unknown text gives 1,
     * and a null value throws.
     */
    public int getOtherIncrement(String other) {
        if (other.equals("Four times a day"))
            return 1;
        else if (other.equals("Five times a day"))
            return 1;
        else if (other.equals("Alternate day/Once in two days"))
            return 2;
        else if (other.equals("Once in 3 days"))
            return 3;
        else if (other.equals("Once a week"))
            return 7;
        else if (other.equals("Once a fortnight"))
            return 14;
        else if (other.equals("Once a month"))
            return 30;
        else if (other.equals("Once in 2 months"))
            return 60;
        else if (other.equals("Once in 3 months"))
            return 90;
        else if (other.equals("Once in 6 months"))
            return 180;
        else if (other.equals("Once a year"))
            return 365;
        return 1;
    }

    /**
     * Expects "HH:mm". Example: "20:30" sets hour 20 and minute 30 on the caller's calendar,
     * keeping the day, with seconds already 0 and milliseconds set to 0. On a parse error it
     * returns 0.
     */
    private long getTime(Calendar c, String time, int i) {
        long outputDate = 0;
        try {
            List<String> items = new ArrayList<String>(Arrays.asList(time.split(":")));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(items.get(0)));
            c.set(Calendar.MINUTE, Integer.parseInt(items.get(1)));
            c.set(Calendar.MILLISECOND, 0);
            String readableTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(c.getTimeInMillis()));

            outputDate = c.getTimeInMillis();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Builds and inserts one task due at date. repeatNo is fixed at "1", so repeatCount is always
     * 1. Repeat type is 0, or -1 when notifications are off. The id comes from the "tasks" table's
     * next id, read just before the insert.
     */
    private Task addTask(String name, String desc, long date, String dose, String remarks) {
        String strDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date(date));
        String repeatNo = "1";
        int repeatCount = 1;
        if (!repeatNo.equals("")) {
            int noOfRepeats = Integer.parseInt(repeatNo);
            repeatCount = noOfRepeats == 0 ? 1 : noOfRepeats;
        }
        int InputRepeatType = 0;
        if (!addNotification) {
            InputRepeatType = -1;
        }
        Calendar cal = Calendar.getInstance();
        Long dateCreated = cal.getTimeInMillis();
        Task task = new Task(1, name, false, 2, 87434, true, true, false, InputRepeatType, repeatCount,
                date, dateCreated, date, dose, desc, true, remarks, HelperFunctions.convertLongToDatetime(date));
        int ID = data_source.getNextID("tasks");
        task.setID(ID);
        data_source.addTask(task);
        long currTime = System.currentTimeMillis();
        return task;
    }


    /**
     * In edit mode, local tasks with this treatment's name are deleted before the request is sent.
     */
    private void createTreatment(boolean is_edit) {
        //create new treatment
        final JSONObject json = new JSONObject();
        String url = "";
        if (is_edit) {
            url = "https://app.example/api/" + "edit_treatment";
            //delete old Treatment
            deleteTreatment(mBundel.getString("name"));
        } else {
            url = "https://app.example/api/" + "create_treatment";
        }
        try {
            // Doctor fields are sent empty. patient_id is always the user's own phone_id, while
            // target_phone_number is the patient's number in the care flow.
            json.put("request_from", "patient");
            json.put("doctor_number", "");
            json.put("doctor_name", "");

            json.put("name", mBundel.getString("name"));
            json.put("medication", mBundel.getString("medicine"));
            json.put("start_date", mBundel.getString("start_date"));
            json.put("target_phone_number", target_phone);
            json.put("patient_id", MyPrefs.getString(getActivity(), "phone_id", ""));
            json.put("signs", "");
            Log.d("YourTreat-Create", "Send Json To server : "+json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns immediately; the reply is handled in postTreatmentWithRx.
        postTreatmentWithRx(json);
    }

    /**
     * Runs postTreatment on an io thread and handles the reply on the main thread. The disposable
     * is not kept, so the request is not cancelled when the fragment goes away; UI calls first
     * check that the fragment is attached.
     */
    void postTreatmentWithRx(final JSONObject jsonObject) {
        Disposable disposable = Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(postTreatment(jsonObject));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String resp) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            // SUCCESS records the id and creates local tasks; FAILURE shows the
                            // server's error_reason; any other result shows a generic toast.
                            if (jsonObject.getString("result").equals("SUCCESS")) {
                                //Task created successfully
                                //Get the treatment id
                                String treatmentId = jsonObject.getString("treatment_id");
                                JSONObject treatmentMapper;
                                try {
                                    treatmentMapper = new JSONObject(MyPrefs.getString(getActivity(), "TREATMENT_MAPPER_STRING", ""));
                                    // The key is the treatment name, then "__", then the start
                                    // date as a long, e.g. "Cold__<millis>". If the stored map is
                                    // missing or not valid JSON, the catch starts a new map
                                    // holding only this entry.
                                    treatmentMapper.put(mBundel.getString("name") + "__" + HelperFunctions.convertDateStringTolong(mBundel.getString("start_date"), 1), treatmentId);
                                    MyPrefs.putString(MyApplication.getContext(), "TREATMENT_MAPPER_STRING", treatmentMapper.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    treatmentMapper = new JSONObject();
                                    treatmentMapper.put(mBundel.getString("name") + "__" + HelperFunctions.convertDateStringTolong(mBundel.getString("start_date"), 1), treatmentId);
                                    MyPrefs.putString(MyApplication.getContext(), "TREATMENT_MAPPER_STRING", treatmentMapper.toString());
                                }
                                // Local tasks are created only after the server accepts the
                                // treatment; the constructor ignores both arguments.
                                new OfflineTreatmentCreater(null, null).execute("");

                            } else if (jsonObject.getString("result").equals("FAILURE")) {
                                //Task creation failure
                                if (getActivity() != null && isAdded()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(jsonObject.getString("error_reason"));
                                    builder.create().show();
                                }
                            } else {
                                // Something went wrong
                                if (getActivity() != null && isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                                }

                            }
                        } catch (JSONException e) {
                            if (getActivity() != null && isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Runs on the io thread. It chooses the endpoint by is_edit and, in edit mode, deletes the
     * local tasks again before the blocking post. An IOException reaches onError.
     */
    String postTreatment(final JSONObject jsonObject) throws IOException {
        String url="";
        if (is_edit) {
            url = "https://app.example/api/" + "edit_treatment";
            //delete old Treatment
            deleteTreatment(mBundel.getString("name"));
        }else {
            url = "https://app.example/api/" + "treatment";
        }
        String response = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE)
                .postRequest(url,jsonObject.toString());
        return response;
    }


    /**
     * Cancels the sync timeout so it cannot fire after the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timerTaskOfflineCreation != null)
            timerTaskCreateTreatment.cancel();
        if (timerTaskCreateTreatment != null)
            timerTaskCreateTreatment.cancel();
    }

    /**
     * Shows a progress dialog, runs insetInDB off the main thread and then opens the treatments
     * list with the treatment data.
     */
    public class OfflineTreatmentCreater extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog dialog; // Progressdialog

        public OfflineTreatmentCreater(String treatment_id, String treatment_name) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the dialog is still showing after 15 seconds, the timer dismisses it and shows
            // the generic error. It runs on the timer thread, so the toast is posted to the UI
            // thread, and the timer then cancels itself.
            dialog = ProgressDialog.show(getActivity(), "", "Syncing offline treatments. Please wait...", true);
            dialog.show();
            timerTaskCreateTreatment = new Timer();
            timerTaskCreateTreatment.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                HelperFunctions.displayToast(MyApplication.getContext(), getString(R.string.error_something_went_wrong));
                            }
                        });
                    }
                    timerTaskCreateTreatment.cancel();

                }
            }, 15 * 1000);

        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Reset here because the same fragment can start more than one sync.
            insertFailed = false;
            insetInDB();
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json_object) {
            super.onPostExecute(json_object);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // After a failed insert the user stays on this screen and sees only a toast.
            if (insertFailed) {
                HelperFunctions.displayToast(MyApplication.getContext(), MyApplication.getContext().getString(R.string.error_something_went_wrong));
                return;
            }
            // Defaults to 0 when the argument is missing.
            int other_index = mBundel.getInt("other_index");
            Bundle bundle = new Bundle();
            bundle.putString("medicine", mBundel.getString("medicine"));
            bundle.putString("start_date", mBundel.getString("start_date"));
            bundle.putString("treatment_name", mBundel.getString("name"));
            bundle.putInt("max_days", max_days);
            bundle.putInt("other_index", other_index);
            bundle.putBoolean("doctor_dialog", doctorDialog);
            // Only care treatments carry this flag; for general ones the key is absent.
            if (treatmentType.equals("care"))
                bundle.putBoolean("care_treatment", true);

            // storing in sharedPrefernce
            MyPrefs.putString(getActivity(), "medicine", mBundel.getString("medicine"));
            MyPrefs.putString(getActivity(), "start_date", mBundel.getString("start_date"));
            MyPrefs.putString(getActivity(), "treatment_name", mBundel.getString("name"));
            MyPrefs.putInt(getActivity(), "max_days", max_days);
            MyPrefs.putInt(getActivity(), "other_index", other_index);
            MyPrefs.putString(getActivity(), mBundel.getString("name") + ":number", target_phone);

            // Replaces the placeholder and adds the change to the back stack under
            // "YourTreatment", so Back returns to this review.
            if (!openPharmacyScreen) {
                Fragment fragment = new MyTreatmentsParent();
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction()
                        .replace(R.id.placeholder, fragment, "MyTreatmentParent")
                        .addToBackStack("YourTreatment")
                        .commit();
            }

        }
    }

}
