/*
 * Builds a treatment from a name, an optional doctor contact and up to ten medicine rows, each
 * with a dosing regimen, dose, duration and meal remark, then hands it to a YourTreatment
 * fragment. onCreate wires the first row through the activity's fields, and addNewItem inflates
 * further rows whose listeners hold that row's own widgets. Each added row carries a "child:N"
 * tag, where N indexes the shared arrays start_date, OthersIndex, MoreSelectIndex and date_dialog.
 * Typing three or more characters in a medicine box posts a suggestion query on an io thread and
 * fills that box's dropdown on the main thread. Done validates every row, turns each into a JSON
 * object, stores the array in preferences under the treatment name and replaces the placeholder
 * with the summary fragment. In edit mode, inflateData and addNewItem(index) refill the rows from
 * the JSON passed in the intent.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreatmentBuilder extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Holds the picker most recently opened by callDate. Being static, it outlives this activity
     * instance.
     */
    private static DatePickerDialog dpd;
    /**
     * Suggestion labels for the first row, in the form "name-  formulation". Each response fills
     * it from index 0, and only the first med_size entries are shown, so older tail entries are
     * never displayed.
     */
    private final String[] str_med = new String[1000];
    /**
     * Dosage info for each suggestion, at the same index as str_med. The item click reads it at
     * the clicked position and copies it into the intake field.
     */
    final String[] str_med_intakes = new String[1000];
    /**
     * Server id for each suggestion, at the same index as str_med. The item click copies it into
     * the hidden medicine id field, which Done sends as medicine_id.
     */
    final String[] medicine_id = new String[1000];
    /**
     * Static position of the last checked radio in the interval list. Every row's dialog shares
     * it: a new pick unchecks the radio at this position, and Done reads the label at this
     * position. onCreate resets it to 0 because a static value survives the previous instance.
     */
    public static int selectedIndex;
    Crouton mCrouton;
    private TextInputLayout MedicineSearch;
    Disposable disposable;
    /**
     * Labels for the "more" frequencies. A row's MoreSelectIndex points into this list, and Done
     * writes the chosen label as that row's regimen string.
     */
    ArrayList<String> mMoreList;
    Dialog dialog2;
    ArrayList<String> mlistquant1;
    /**
     * Interval position last picked in any row's dialog. It drives the duration unit choice, and
     * Done sends it as other_index.
     */
    int other_select_index;
    private CheckBox OtherCheckBox;
    /**
     * Static position of the last checked radio in the "more" list, shared in the same way as
     * selectedIndex.
     */
    public static int moreSelectedIndex;
    /**
     * Local midnight of the current day in milliseconds. The Daily pickers compare against it, so
     * they accept today but reject any earlier day.
     */
    Long onlyDateMillis;
    /**
     * Start-date picker from the most recent Daily tick on any row. Its own listener dismisses it
     * through this field, so a later tick replaces the reference.
     */
    DatePickerDialog d2;
    /**
     * Comes from the intent extra and is set to an empty string when absent. Done passes it on in
     * the bundle, and the value "care" skips the preference lookups done before saving.
     */
    String treatmentType = "";
    /**
     * Static time picker that callTimer reassigns on every call. The time-set listener checks and
     * dismisses this reference.
     */
    public static TimePickerDialog tpd;
    /**
     * Tag index of the most recently added row, where row 0 is the onCreate row. addNewItem
     * increments it before use and delete decrements it, so it stays equal to the highest tag in
     * use.
     */
    int medicine_count = 0;
    public String[] Others_Time;
    private LinearLayout mMainLayout;
    private Dialog dialog1;
    /**
     * Time slot that the open time picker fills. Every caller sets it right before callTimer, and
     * the picker callbacks read it when they fire, not when the picker opens.
     */
    private TIME_EVENT time_event;
    private TextView tv_evening, tv_after_noon, tv_mornig;
    private CheckBox mMorning, mAfter, mEvening, mMore, check_for_ever, DailyCheckbox;
    private AutoCompleteTextView mSearch;
    private FloatingActionButton mAddmore;
    private TextView mNext;
    private EditText mAmountPerDose, mMedID, mDuration, mIntake, mName, mDoctorName, mDoctorNumber;
    private ProgressDialog progressDialog;
    private ArrayList<String> mlist, mlistquant;
    private ProgressBar mProgress;
    private boolean mAlreadyLoaded = false;
    private View createdView = null;
    private LinearLayout mTreatmentlayout;
    /**
     * Meal remark position read from the edit JSON: 1 to 4 match the remarks spinner positions,
     * and 0 leaves "Please Select" chosen.
     */
    private int EditRemarks = 0;
    /**
     * Any row's spinner overwrites these fields. Done reads each row's spinners directly instead.
     */
    private String selectedDayMonthWeek = "day", remarksChosen = "time";
    private RelativeLayout NameLayout, NumberLayout;
    private CardView cardTreatment, cardAmount, cardDuration, cardRemarks, cardamount1, cardremarks1;
    CardView RegimenCard, proceedCard;
    Spinner spinner_ed_day_moth_week, remarks;
    /**
     * Built only when Done passes validation. moveToYourTreatment and the doctor dialog give it to
     * the fragment, so it stays null until the first successful Done.
     */
    Bundle mBundle;
    Toolbar toolbar;
    private TextView tv_label_amount, tv_label_duration, tv_label_remarks, tv_label_dosage_regimen, tv_label_routine;
    private boolean editTreatment = false;
    String editTreatmentName = "";
    /**
     * One flag per row index, set once callDate has opened a start-date picker so it is
     * not opened twice. It is cleared when row 0 unticks "more".
     */
    public boolean date_dialog[];
    // Row whose start date the next callDate picker sets.
    private int date_row = 0;
    /**
     * The treatment being edited. inflateData replaces its escaped "medicine_details" string with
     * a parsed array, and addNewItem reads that array afterwards, so inflateData must run first.
     */
    JSONObject editTreatmentJson = new JSONObject();
    String doctor_name_treatment = "";

    /**
     * Fills the label lists used by both selection dialogs. Positions matter: getOtherIndex
     * returns positions in mlist's order, and showOtherDialog picks the duration unit from them.
     * It must run before any dialog opens or inflateData runs.
     */
    public void populateOthersMoreList()
    {
        mMoreList=new ArrayList<String>();
        mlistquant1 = new ArrayList<String>();
        mMoreList.add("4 times a day");
        mlistquant1.add("1");
        mMoreList.add("5 times a day");
        mlistquant1.add("1");

        // mlist is ordered from shortest interval to longest. Positions 0 to 1 are day based, 2 to
        // 3 are week based, and 4 to 8 are month or year based.
        mlist = new ArrayList<String>();
        mlistquant = new ArrayList<String>();
        mlist.add("Alternate day/Once in two days");
        mlistquant.add("1");
        mlist.add("Once in 3 days");
        mlistquant.add("1");
        mlist.add("Once a week");
        mlistquant.add("1");
        mlist.add("Once a fortnight");
        mlistquant.add("1");
        mlist.add("Once a month");
        mlistquant.add("1");
        mlist.add("Once in 2 months");
        mlistquant.add("1");
        mlist.add("Once in 3 months");
        mlistquant.add("1");
        mlist.add("Once in 6 months");
        mlistquant.add("1");
        mlist.add("Once a year");
        mlistquant.add("1");

    }

    private ArrayAdapter<String> adapter;
    /**
     * Start date of each row as text, indexed by row tag, ten slots in all. It defaults to today
     * as yyyy-MM-dd, though a date chosen in a picker may be stored without zero padding.
     */
    String[]start_date;
    Activity mActivity;
    /**
     * Position in mlist of each row's chosen interval, indexed by row tag.
     */
    public int []OthersIndex;

    /**
     * Position in mMoreList of each row's chosen "more" frequency, indexed by row tag. It defaults
     * to 0, which is "4 times a day".
     */
    public int[] MoreSelectIndex;

    // Number of days from the given date until two months later.
    private int longTermDuration(String max_date) {
        // Both calendars start from the parsed date, and only "later" is moved forward. If parsing
        // fails, both keep the current instant, so the count runs from now to midnight two months
        // ahead, still rounded to whole days.
        Calendar today = Calendar.getInstance();
        Calendar later = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            today.setTime(sdf.parse(max_date));
            later.setTime(sdf.parse(max_date));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A successful parse already yields midnight. The zeroing only matters after a failed
        // parse, and the 924 ms are dropped by the rounding below.
        later.set(Calendar.HOUR_OF_DAY, 0);
        later.set(Calendar.MINUTE, 0);
        later.set(Calendar.SECOND, 0);
        later.set(Calendar.MILLISECOND, 924);
        later.add(Calendar.MONTH, 2);

        long timeInMillis = today.getTimeInMillis();

        // Rounding to whole days of 86 400 000 ms absorbs a daylight-saving hour. A start on the
        // 1st of a 31-day month followed by a 30-day month gives 61.
        return (int) Math.round(Math.abs(later.getTimeInMillis() - timeInMillis) / (double) (1000 * 60 * 60 * 24));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treatment_builder);
        mActivity=TreatmentBuilder.this;

        // Reads the "edit" flag and "treatmentType" extras. A parse failure of the edit JSON is
        // only printed, which leaves editTreatmentJson empty; inflateData's first getString then
        // throws and is caught there.
        if(this.getIntent().getExtras()!=null){
            editTreatment=this.getIntent().getExtras().getBoolean("edit");

            System.out.println(editTreatment);

            if(editTreatment){
                try{
                    String editTreatmentRead=getIntent().getStringExtra("editTreatmentJson");
                    editTreatmentJson=new JSONObject(editTreatmentRead);
                    Log.e("TreatmentBuilder",editTreatmentJson.toString());
                }catch (Exception e){
                  e.printStackTrace();
                }

            }
            treatmentType=getIntent().getStringExtra("treatmentType");
        }

        // Keeps treatmentType non-null so that the equals("care") check in Done cannot throw.
        if(treatmentType==null){
            treatmentType="";
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // These arrays of ten set the row capacity. addNewItem hides the add button once
        // medicine_count reaches 9, so row tags run from 0 to 9.
        Others_Time = new String[10];
        MoreSelectIndex=new int[10];

        mAlreadyLoaded=true;


        start_date=new String[10];
        date_dialog = new boolean[10];

        for(int k=0;k<10;k++){
            date_dialog[k]=false;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Row 0 starts today unless a picker changes it.
        start_date[0] = dateFormat.format(date);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String minDate = start_date[0];
        try {
            // Parsing the formatted date back gives local midnight. If this fails, both exceptions
            // are ignored and onlyDateMillis stays null.
            onlyDateMillis = df.parse(minDate).getTime();
        } catch (ParseException e) {

        }catch (Exception e){

        }

        OthersIndex=new int[10];

        selectedIndex = 0;

        MedicineSearch = (TextInputLayout) findViewById(R.id.tinputlayout);
        mTreatmentlayout = (LinearLayout) findViewById(R.id.treatment_layout);
        mSearch = (AutoCompleteTextView) findViewById(R.id.inputSearch);
        // A threshold of 3 matches the length check in the search watcher, so both the request and
        // the dropdown start at the third character.
        mSearch.setThreshold(3);
        mAddmore = (FloatingActionButton) findViewById(R.id.add_more);
        mNext = (TextView) findViewById(R.id.treat_done);
        mAmountPerDose = (EditText) findViewById(R.id.amt_per_dose);
        mMedID= (EditText) findViewById(R.id.medicine_id);
        mDuration = (EditText) findViewById(R.id.dur_treat);
        mIntake = (EditText) findViewById(R.id.ed_mg);
        mName = (EditText) findViewById(R.id.tret_name);
        mName.requestFocus();
        mDoctorName = (EditText) findViewById(R.id.Doctor_name);
        mDoctorNumber = (EditText) findViewById(R.id.Doctor_number);

        mMainLayout = (LinearLayout) findViewById(R.id.treatment_layout);
        tv_evening = (TextView) findViewById(R.id.tv_evening);
        tv_after_noon = (TextView) findViewById(R.id.tv_after_noon);
        tv_mornig = (TextView) findViewById(R.id.tv_mornig);
        mMorning = (CheckBox) findViewById(R.id.morning);
        mAfter = (CheckBox) findViewById(R.id.after_noon);
        mEvening = (CheckBox) findViewById(R.id.evening);
        mMore = (CheckBox) findViewById(R.id.more_checkbox);
        check_for_ever = (CheckBox) findViewById(R.id.chk_forever);
        spinner_ed_day_moth_week = (Spinner) findViewById(R.id.spinner_ed_day_moth_week);
        remarks = (Spinner) findViewById(R.id.remarks);
        DailyCheckbox = (CheckBox) findViewById(R.id.daily);
        OtherCheckBox = (CheckBox) findViewById(R.id.other_main);
        cardTreatment = (CardView) findViewById(R.id.dayTimes);
        RegimenCard = (CardView) findViewById(R.id.DosingRegimen);
        cardAmount = (CardView) findViewById(R.id.amountCard);
        mProgress = (ProgressBar) findViewById(R.id.medicine_search);
        cardDuration = (CardView) findViewById(R.id.durationCard);
        cardRemarks = (CardView) findViewById(R.id.remarksCard);
        proceedCard = (CardView) findViewById(R.id.cardview_proceed);
        NumberLayout = (RelativeLayout) findViewById(R.id.NumberLayout);
        NameLayout = (RelativeLayout) findViewById(R.id.NameLayout);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        tv_label_amount = (TextView) findViewById(R.id.tv_label_amount);
        tv_label_duration = (TextView) findViewById(R.id.tv_label_treatment_duration);
        tv_label_remarks = (TextView) findViewById(R.id.tv_label_remarks);
        tv_label_dosage_regimen = (TextView) findViewById(R.id.tv_dosage_regimen);
        tv_label_routine = (TextView) findViewById(R.id.tv_routine);
        Typeface loginFont = Typeface.createFromAsset(getAssets(), "robotoMedium.ttf");
        tv_label_dosage_regimen.setTypeface(loginFont);
        tv_label_routine.setTypeface(loginFont);
        tv_label_amount.setTypeface(loginFont);
        tv_label_duration.setTypeface(loginFont);
        tv_label_remarks.setTypeface(loginFont);
        toolbar.setTitle("Create Treatment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come before inflateData, which looks up the saved regimen in mMoreList and relies
        // on mlist for other labels.
        populateOthersMoreList();

        // Runs before any listener below is attached. Its setChecked calls therefore open no
        // pickers or dialogs and clear no time labels.
        if(editTreatment){
            inflateData();
        }

        // Any change to the dose, even clearing it, reveals the duration card.
        mAmountPerDose.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cardDuration.setVisibility(View.VISIBLE);
            }
        });


        // The spinner positions 0, 1 and 2 for days, weeks and months are the values used by the
        // interval dialogs and inflateData.
        List<String> days = new ArrayList<String>();
        days.add("days");
        days.add("weeks");
        days.add("months");

        // Position 0 is a placeholder. GetRemarkSelection only moves the spinner to positions 1 to
        // 4.
        List<String> remarksList = new ArrayList<String>();
        remarksList.add("Please Select");
        remarksList.add("Before Meal");
        remarksList.add("After Meal");
        remarksList.add("With Meal");
        remarksList.add("On an Empty Stomach");


        ArrayAdapter<String> dataAdapterDays = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, days);
        ArrayAdapter<String> RemarksAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, remarksList);
        dataAdapterDays.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        RemarksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remarks.setAdapter(RemarksAdapter);
        spinner_ed_day_moth_week.setAdapter(dataAdapterDays);
        spinner_ed_day_moth_week.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDayMonthWeek = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        remarks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                remarksChosen = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Applies the remark that inflateData read. In create mode EditRemarks is 0, so "Please
        // Select" stays chosen.
        GetRemarkSelection(EditRemarks, remarks);


        // Daily and Other exclude each other, because ticking one disables the other. Ticking
        // Daily opens a start-date picker at today for row 0, and unticking it clears the three
        // time boxes.
        DailyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cardTreatment.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int year = calendar.get(Calendar.YEAR);
                    d2 = DatePickerDialog.newInstance(TreatmentBuilder.this, year, month, day);
                    d2.setCancelable(true);
                    d2.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // The date is built without zero padding, so month index 2 and day 5
                            // give "-3-5". SimpleDateFormat parses it leniently, which lets the
                            // comparison work.
                            String date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Long chosenDateMillis=df.parse(date).getTime();
                                // A day earlier than today shows an alert and unticks Daily. That
                                // runs the else branch below, which re-enables Other.
                                if(chosenDateMillis<onlyDateMillis){
                                    mCrouton = Crouton.makeText(TreatmentBuilder.this,"Date has already passsed", Style.ALERT);
                                    mCrouton.show();
                                    DailyCheckbox.setChecked(false);
                                }else{
                                    // Writes row 0's slot.
                                    start_date[0]=date;
                                }
                            } catch (Exception e) {

                            }
                            d2.dismiss();
                            mMore.setEnabled(true);
                        }

                    });
                    // Cancelling the picker unticks both regimen types, so the row returns to its
                    // starting state.
                    d2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            d2.dismiss();
                            DailyCheckbox.setChecked(false);
                            OtherCheckBox.setChecked(false);
                        }
                    });
                    // This tag differs from the one onResume looks up, so a restored copy of this
                    // picker is not rebound there.
                    d2.show(getFragmentManager(), "Date Picker");
                    mMorning.setEnabled(true);
                    mEvening.setEnabled(true);
                    OtherCheckBox.setEnabled(false);
                    mAfter.setEnabled(true);
                } else {
                    OtherCheckBox.setEnabled(true);
                    mMorning.setChecked(false);
                    mAfter.setChecked(false);
                    mEvening.setChecked(false);

                }

            }
        });    // ON DAILY BUTTON CLICK


        // Ticking Other opens the interval dialog for row 0 and locks Daily. Unticking it frees
        // Daily and clears the times.
        OtherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cardTreatment.setVisibility(View.VISIBLE);
                    showOtherDialog();
                    mMorning.setEnabled(true);
                    mEvening.setEnabled(true);
                    mAfter.setEnabled(true);
                    DailyCheckbox.setEnabled(false);
                } else {
                    DailyCheckbox.setEnabled(true);
                    mMorning.setChecked(false);
                    mEvening.setChecked(false);
                    mAfter.setChecked(false);
                }

            }
        });

        // Tapping a shown time reopens the picker at the slot's default hour: 20 for evening, 14
        // for afternoon and 8 for morning.
        tv_evening.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time_event = TIME_EVENT.EVENING;
                callTimer(20, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);

            }
        });


        tv_after_noon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time_event = TIME_EVENT.AFTER_NOON;
                callTimer(14, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);

            }
        });
        tv_mornig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time_event = TIME_EVENT.MORNING;
                callTimer(8, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);

            }
        });

        // Ticking with no time set opens the picker at 08:00. Unticking clears the label, and so
        // does ticking while a time is already shown. Any change reveals the amount card.
        mMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cardAmount.setVisibility(View.VISIBLE);
                if (b && tv_mornig.getText().toString().equals("")) {
                    time_event = TIME_EVENT.MORNING;
                    callTimer(8, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);

                } else {
                    tv_mornig.setText("");
                }
            }
        });


        // A forever course disables the duration input and unit. Done then ignores any typed
        // duration and uses longTermDuration instead.
        check_for_ever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mDuration.setEnabled(false);
                    cardRemarks.setVisibility(View.VISIBLE);
                    spinner_ed_day_moth_week.setEnabled(false);
                } else {
                    mDuration.setEnabled(true);
                    spinner_ed_day_moth_week.setEnabled(true);
                }
            }
        });

        mEvening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cardAmount.setVisibility(View.VISIBLE);
                if (b && tv_evening.getText().toString().equals("")) {
                    time_event = TIME_EVENT.EVENING;
                    callTimer(20, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);
                } else {
                    tv_evening.setText("");
                }
            }
        });

        mAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cardAmount.setVisibility(View.VISIBLE);
                if (b && tv_after_noon.getText().toString().equals("")) {
                    time_event = TIME_EVENT.AFTER_NOON;
                    callTimer(14, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);

                } else {
                    tv_after_noon.setText("");
                }

            }
        });


        // A "more" frequency replaces fixed times, so ticking it unticks and locks the three slots
        // and opens the frequency dialog. Unticking frees the slots and resets date_dialog[0], so
        // callDate can open again for row 0.
        mMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showMoreDialog();
                    mMorning.setChecked(false);
                    mAfter.setChecked(false);
                    mEvening.setChecked(false);
                    mMorning.setEnabled(false);
                    mEvening.setEnabled(false);
                    mAfter.setEnabled(false);
                } else {
                    mMorning.setEnabled(true);
                    mEvening.setEnabled(true);
                    mAfter.setEnabled(true);
                    // Lets callDate open a start-date picker again for row 0.
                    date_dialog[0]=false;
                }

            }
        });

        // Validates the header fields, then each row in child order, building one JSON object per
        // row. It navigates only if the loop reaches the last row without a break and the header
        // checks set name to true.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONArray mjsonarray = new JSONArray();
                int childcount = mTreatmentlayout.getChildCount();
                Boolean name = false, doctor_name = false, doctor_number = false, finalSend = false;
                // Name keeps its surrounding spaces here, while the checks below use the trimmed
                // text. The preference key and the bundle name use this untrimmed value.
                String Name = mName.getText().toString();
                String DoctorNumber = "";

                if (mName.getText().toString().trim().length() == 0) {
                    name = false;
                    mName.setError("Please Enter Treatment Name");
                    mCrouton = Crouton.makeText(TreatmentBuilder.this, "Enter Treatment Name", Style.ALERT);
                    mCrouton.show();

                }else if(mName.getText().toString().trim().charAt(mName.getText().toString().trim().length() - 1) == '_'){
                    name=false;
                    mName.setError("Treatment name can't end with '_");
                    mCrouton = Crouton.makeText(TreatmentBuilder.this, "Treatment name can't end with '_'", Style.ALERT);
                    mCrouton.show();
                }else {
                    name = true;
                }
                // The doctor number is optional. If given, it must be exactly ten digits, and a
                // doctor name becomes required.
                if (mDoctorNumber.getText().toString().trim().length() != 0) {
                    if (mDoctorNumber.getText().toString().trim().length() == 10 && mDoctorNumber.getText().toString().trim().matches("[0-9]+")) {
                        doctor_number = true;
                        DoctorNumber = mDoctorNumber.getText().toString();
                        if (mDoctorName.getText().toString().trim().length() == 0) {
                            doctor_name = false;
                            mDoctorName.setError("Please Enter Doctor name");
                            mCrouton = Crouton.makeText(TreatmentBuilder.this, "Please Enter Doctor name", Style.ALERT);
                            mCrouton.show();
                        } else {
                            doctor_name = true;
                            mDoctorName.getText().toString();
                        }
                    } else {
                        doctor_number = false;
                        mDoctorNumber.setError("Please Enter 10-digit numeric value");
                        mCrouton = Crouton.makeText(TreatmentBuilder.this, "Please Enter 10-digit numeric value", Style.ALERT);
                        mCrouton.show();
                    }
                } else {
                    // A name without a number sets doctor_name true and leaves doctor_number
                    // false, so the XOR check below rejects it.
                    if (mDoctorName.getText().toString().trim().length() != 0) {
                        doctor_name = true;
                        mDoctorName.getText().toString();
                        mDoctorNumber.setError("Please Enter Doctor number");
                    }else{
                        doctor_name=false;
                    }
                }

                // Cases: both empty gives false XOR false, which passes. A valid number with a
                // name gives true XOR true, which passes. Exactly one of the two set, or a bad
                // number with a name, fails and clears name.
                if (doctor_name ^ doctor_number) {
                    mCrouton = Crouton.makeText(TreatmentBuilder.this, "Please Enter Doctor info", Style.ALERT);
                    mCrouton.show();
                    name=false;
                }

                // Child position i indexes start_date, MoreSelectIndex and OthersIndex, matching
                // each row's tag index, which delete keeps in step.
                for (int i = 0; i < childcount; i++) {
                    JSONObject medicineobject = new JSONObject();
                    View mChildView = mTreatmentlayout.getChildAt(i);

                    CheckBox regimenMorning= (CheckBox) mChildView.findViewById(R.id.morning);
                    CheckBox regimenAfterNoon= (CheckBox) mChildView.findViewById(R.id.after_noon);
                    CheckBox regimenEvening= (CheckBox) mChildView.findViewById(R.id.evening);
                    CheckBox regimenMore= (CheckBox) mChildView.findViewById(R.id.more_checkbox);

                    final TextView tvEvening = (TextView)mChildView.findViewById(R.id.tv_evening);
                    final TextView tvAfterNoon = (TextView)mChildView.findViewById(R.id.tv_after_noon);
                    final TextView tvMorning = (TextView)mChildView.findViewById(R.id.tv_mornig);
                    final CheckBox check_for_ever = (CheckBox) mChildView.findViewById(R.id.chk_forever);
                    final Spinner spinner_ed_day_moth_week = (Spinner) mChildView.findViewById(R.id.spinner_ed_day_moth_week);
                    Spinner remarks = (Spinner) mChildView.findViewById(R.id.remarks);
                    String selectedDayMonthWeek=(String)spinner_ed_day_moth_week.getSelectedItem();
                    final EditText mDuration= (EditText)mChildView.findViewById(R.id.ed_mg);
                    String selectedRemarks=(String)remarks.getSelectedItem();
                    final EditText mRemarks= (EditText)mChildView.findViewById(R.id.medicine_id);
                    final CheckBox DailyCheckbox = (CheckBox) mChildView.findViewById(R.id.daily);
                    final CheckBox OtherCheckBox = (CheckBox) mChildView.findViewById(R.id.other_main);

                    final AutoCompleteTextView mEDSearch= (AutoCompleteTextView)mChildView.findViewById(R.id.inputSearch);
                    final EditText mAmount=(EditText)mChildView.findViewById(R.id.amt_per_dose);
                    final EditText mDuration1=(EditText)mChildView.findViewById(R.id.dur_treat);

                    cardamount1 = (CardView) mChildView.findViewById(R.id.amountCard);
                    cardremarks1 = (CardView) mChildView.findViewById(R.id.remarksCard);

                    // Each failed check stops the whole loop with break, so finalSend is never
                    // reached and nothing is saved.
                    if(mEDSearch.getText().toString().length()<3){
                        mEDSearch.setError("Enter valid medicine name");

                        mChildView.requestFocus();

                        break;
                    }


                    if (!regimenMorning.isChecked() && !regimenAfterNoon.isChecked() && !regimenEvening.isChecked() && !regimenMore.isChecked()) {
                        mCrouton = Crouton.makeText(TreatmentBuilder.this, "Select dosing regimen", Style.ALERT);
                        mCrouton.show();
                        mChildView.requestFocus();
                        break;

                    }


                    if(mAmount.getText().toString().length()==0){
                        mAmount.setError("Enter Dose");
                        mChildView.requestFocus();
                        break;
                    }

                    // An empty duration is allowed only when forever is ticked.
                    if(mDuration1.getText().toString().length()==0 && !check_for_ever.isChecked()){
                        mDuration1.setError("Enter Duration");
                        mChildView.requestFocus();
                        break;
                    }

                    // A row must have either Daily or Other ticked, even when its times are set.
                    if (!DailyCheckbox.isChecked() && !OtherCheckBox.isChecked()) {
                        mCrouton = Crouton.makeText(TreatmentBuilder.this, "Please Select Regimen", Style.ALERT);
                        mCrouton.show();
                        break;
                    }

                    try {
                        String max_date = "";
                        boolean forever = false;
                        EditText medicineView = ((EditText) mChildView.findViewById(R.id.inputSearch));
                        medicineobject.put("medicine_name", medicineView.getText().toString());
                        int Multiply = 1;
                        // Forever stores the day count from the row's start date to two months
                        // later, for example 61, and sets the forever flag to true.
                        if (check_for_ever.isChecked()) {
                            int days=longTermDuration(start_date[i]);
                            System.out.println(days);
                            forever = true;
                            max_date = String.valueOf(days);
                        } else {
                            // The duration is converted to days: 3 weeks become 21, and 2 months
                            // become 60, because a month counts as 30 days. dur_type is therefore
                            // always written as "Days".
                            if (selectedDayMonthWeek.equals("days"))
                                Multiply = 1;
                            else if (selectedDayMonthWeek.equals("weeks"))
                                Multiply = 7;
                            else if (selectedDayMonthWeek.equals("months"))
                                Multiply = 30;
                            int EndDuration = Integer.parseInt(((EditText) mChildView.findViewById(R.id.dur_treat)).getText().toString());
                            EndDuration = EndDuration * Multiply;
                            max_date = String.valueOf(EndDuration);
                            forever = false;
                        }
                        medicineobject.put("forever", forever);
                        medicineobject.put("dur", max_date);
                        medicineobject.put("remarks", selectedRemarks);

                        medicineobject.put("dur_type", "Days");

                        medicineobject.put("dose", ((EditText) mChildView.findViewById(R.id.amt_per_dose)).getText().toString());

                        String regimen_string = "";
                        String other_string = "";
                        // A "more" row stores the frequency label as its regimen. Otherwise the
                        // checked slots are joined with trailing dashes, so morning plus evening
                        // gives "M-E-". That form is at most six characters, which inflateData
                        // relies on.
                        if (((CheckBox) mChildView.findViewById(R.id.more_checkbox)).isChecked()) {
                            regimen_string = regimen_string + mMoreList.get(MoreSelectIndex[i]);
                        } else {
                            if (((CheckBox) mChildView.findViewById(R.id.morning)).isChecked())
                                regimen_string = regimen_string + "M" + "-";
                            if (((CheckBox) mChildView.findViewById(R.id.after_noon)).isChecked())
                                regimen_string = regimen_string + "A" + "-";
                            if (((CheckBox) mChildView.findViewById(R.id.evening)).isChecked())
                                regimen_string = regimen_string + "E" + "-";
                        }
                        // For an interval row, "other" holds the chosen mlist label. For a daily
                        // row it stays an empty string, which inflateData reads as Daily.
                        if (((CheckBox) mChildView.findViewById(R.id.other_main)).isChecked()) {
                            other_string = other_string + mlist.get(OthersIndex[i]);
                        }
                        medicineobject.put("regimen", regimen_string);
                        medicineobject.put("other", other_string);
                        medicineobject.put("e", tvEvening.getText().toString());
                        medicineobject.put("a", tvAfterNoon.getText().toString());
                        medicineobject.put("m", tvMorning.getText().toString());
                        medicineobject.put("name", Name);
                        medicineobject.put("doctor_name", mDoctorName.getText().toString());
                        medicineobject.put("doctor_number",DoctorNumber);
                        // intake_type comes from the ed_mg field, which a suggestion pick fills
                        // with dosage_info. medicine_id comes from the hidden id field.
                        medicineobject.put("intake_type",mDuration.getText().toString());
                        // Reads the slot for this child position, which a Daily or interval picker
                        // may have set without zero padding.
                        medicineobject.put("start_date", start_date[i]);
                        medicineobject.put("medicine_id",mRemarks.getText().toString());


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mjsonarray.put(medicineobject);
                    // Reached only after the last row passes every check, so finalSend takes the
                    // header result only when all rows are valid.
                    if ((i == (childcount - 1)))
                        finalSend = name;
                }
                if (finalSend) {

                    if (!treatmentType.equals("care")) {
                        MyPrefs.getInt(TreatmentBuilder.this,"careTreatmentCount", 0);
                        ArrayList<String> allTreatments=TreatmentHelperFunctions.getTreatmentNamesAndTimes(TreatmentBuilder.this, false);
                        System.out.println(MyPrefs.getString(TreatmentBuilder.this, "USER_PACK", "FREE"));
                        MyPrefs.getString(TreatmentBuilder.this, "USER_PACK", "FREE").equals("FREE");
                        allTreatments.size();
                    }
                    // The bundle's doctor fields are left blank. Each medicine object already
                    // carries the typed doctor details, and showDoctorConfirmationDialog
                    // overwrites both places.
                    mBundle = new Bundle();
                    mBundle.putString("flag", "treatment");
                    mBundle.putString("treatmentType",treatmentType);
                    mBundle.putString("medicine", mjsonarray.toString());
                    mBundle.putString("name", Name);
                    mBundle.putString("doctor_name", "");
                    mBundle.putString("doctor_number", "");
                    mBundle.putString("start_date",start_date[0]);
                    mBundle.putInt("other_index",other_select_index);
                    // Saves the medicine array under the treatment name as a preference key, so
                    // saving a treatment with the same name overwrites it.
                    MyPrefs.putString(getApplicationContext(),Name,mjsonarray.toString());

                    if(editTreatment)
                        mBundle.putBoolean("is_edit",true);

                    LayoutInflater inflater = (LayoutInflater) TreatmentBuilder.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialog_view = inflater.inflate(R.layout.dialog_doctor_number, null, false);
                    EditText edittext = (EditText) dialog_view.findViewById(R.id.et_doctor_number);
                    final EditText et_doctor_name = (EditText) dialog_view.findViewById(R.id.et_doctor_name);
                    String FetchDoctorURL = "https://api.example/app/".replace("/app/", "") + "/white/hospital/get_hospital";
                    JSONObject HospitalJsonObject = new JSONObject();
                    try {
                        HospitalJsonObject.put("hospital", TreatmentModuleDelegate.APP_NAME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Goes straight to the summary fragment with the bundle built above.
                    moveToYourTreatment();

                }
            }
        });


        mAddmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks a new blank row, while a non-negative value fills the row from that
                // index of the edit JSON.
                addNewItem(-1);
            }
        });
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit reveals the regimen card. A request is sent only from three characters
                // on, with the username and device id read from preferences.
                RegimenCard.setVisibility(View.VISIBLE);
                if (mSearch.getText().toString().length() > 2) {
                    MyPrefs.getString(getApplicationContext(), "phone_id", "");
                    MyPrefs.getString(getApplicationContext(), "pref_pin", "");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("username", MyPrefs.getString(getApplicationContext(), "phone_id", ""));
                        json.put("device_id", MyPrefs.getString(getApplicationContext(), "pref_pin", ""));
                        // Only the text before the first "-" is queried. When a picked suggestion
                        // sets the box to its name, the watcher fires again and sends one more
                        // request for that name.
                        String[] selectedMedName = mSearch.getText().toString().split("-");
                        json.put("query", selectedMedName[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    mProgress.setVisibility(View.VISIBLE);
                    // defer runs the blocking post only on subscription. subscribeOn moves that
                    // work to the io scheduler, and observeOn delivers onNext on the main thread
                    // so the views can be updated.
                    Observable.defer(new Callable<ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> call() throws Exception {
                            String response = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE).postRequest("https://api.example/app/get_medicine_suggestions", json.toString());
                            return Observable.just(response);

                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Each request replaces the held Disposable, so onStop
                                    // disposes only the most recent one.
                                    disposable = d;
                                }

                                @Override
                                public void onNext(String s) {
                                    try {

                                        JSONObject obj = new JSONObject(s);
                                        // Any result other than SUCCESS, an empty list or
                                        // unparsable JSON just hides the progress bar and keeps
                                        // the previous adapter.
                                        if (obj.get("result").equals("SUCCESS")) {
                                            if (obj.getJSONArray("list_medicines").length() > 0) {
                                                int med_size = 0;
                                                med_size = obj.getJSONArray("list_medicines").length();
                                                // Fills the shared arrays from index 0 with the
                                                // label, dosage info and id at matching positions,
                                                // for example entry 2 into str_med[2],
                                                // str_med_intakes[2] and medicine_id[2].
                                                for (int k = 0; k < med_size; k++) {
                                                    JSONObject obj1 = (JSONObject) obj.getJSONArray("list_medicines").get(k);
                                                    str_med[k] = obj1.getString("medicine_name") + "-  " + obj1.getString("formulation_type");
                                                    str_med_intakes[k] = obj1.getString("dosage_info");
                                                    medicine_id[k]=obj1.getString("id");
                                                }
                                                List<String> medicines = new ArrayList<>();
                                                medicines.addAll(Arrays.asList(str_med).subList(0, med_size));

                                                mProgress.setVisibility(View.GONE);
                                                adapter = new ArrayAdapter<>(mActivity, R.layout.row_medican_name_view, medicines);
                                                mSearch.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                                // Object.notify needs the caller to hold mSearch's
                                                // monitor, hence the synchronized block.
                                                synchronized (mSearch) {
                                                    mSearch.notify();
                                                }
                                                // Picking a suggestion keeps the name before "-",
                                                // fills the intake field and locks it from focus,
                                                // and stores the suggestion's id for Done to send.
                                                mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        String value = parent.getItemAtPosition(position).toString();

                                                        String[] medic_name = value.split("-");
                                                        mSearch.setText(medic_name[0]);
                                                        mIntake.setText(str_med_intakes[position]);
                                                        mIntake.setFocusable(false);
                                                        mMedID.setText(medicine_id[position]);

                                                    }
                                                });
                                            } else {
                                                mProgress.setVisibility(View.GONE);
                                            }
                                            //no medicine suggestion
                                        } else {
                                            mProgress.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        mProgress.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    mProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {


                                }
                            });
                }
            }
        });
        // Typing a duration reveals the remarks card, the proceed card and the add button.
        mDuration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                cardRemarks.setVisibility(View.VISIBLE);
                proceedCard.setVisibility(View.VISIBLE);
                mAddmore.setVisibility(View.VISIBLE);
                mMorning.isChecked();
                mAfter.isChecked();
                mEvening.isChecked();
                mMore.isChecked();
                if(mAmountPerDose.getText().toString().length()>0){
                    mDuration.getText().toString().length();
                }

            }
        });
    }

    /**
     * Asks whether to attach the doctor to the treatment. Sure writes the doctor into every
     * medicine object and into the bundle, re-saves the preference and opens the summary. No
     * Thanks opens the summary unchanged. mBundle must already be built by Done.
     */
    private void showDoctorConfirmationDialog(String doctor_no,String doctor){
        AlertDialog alert_dialog = new AlertDialog.Builder(
                TreatmentBuilder.this).setMessage("Do you want to link to Doctor "+doctor+"?")
                .setPositiveButton("Sure",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                dialog.dismiss();
                                // Re-parses the medicine array stored in the bundle, edits every
                                // object in place and writes the array back, so the fragment and
                                // the preference see the same doctor.
                                String medicine=mBundle.getString("medicine","");
                                try {
                                    JSONArray arr=new JSONArray(medicine);
                                    for(int y=0;y<arr.length();y++){
                                        JSONObject jo=arr.getJSONObject(y);
                                        jo.put("doctor_name",doctor);
                                        jo.put("doctor_number",doctor_no);

                                    }
                                    mBundle.putString("medicine",arr.toString());
                                    // Uses the current name field text as the key. That matches
                                    // the key Done used only while the field is unchanged.
                                    MyPrefs.putString(getApplicationContext(), mName.getText().toString(), arr.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Same navigation as moveToYourTreatment, after the doctor fields
                                // are added to the bundle.
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                mBundle.putString("doctor_name",doctor);
                                mBundle.putString("doctor_number",doctor_no);
                                YourTreatment frag = new YourTreatment();
                                frag.setArguments(mBundle);
                                ft.replace(R.id.placeholder, frag).addToBackStack("TreatmentBuilder");
                                ft.commit();

                            }
                        })
                .setNegativeButton("No,Thanks",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                moveToYourTreatment();


                            }
                        }).create();

        // Sets the window animation before show, using the alert's attributes object directly.
        alert_dialog.getWindow().getAttributes().windowAnimations = R.style.DialoBottomtoTopAnimationtheme;

        alert_dialog.show();
    }

    /**
     * Replaces the placeholder with a new summary fragment that receives mBundle as its arguments.
     * Each call adds a back stack entry named "TreatmentBuilder", which onBackPressed counts.
     */
    public void moveToYourTreatment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        YourTreatment frag = new YourTreatment();
        frag.setArguments(mBundle);
        ft.replace(R.id.placeholder, frag).addToBackStack("TreatmentBuilder");
        ft.commit();
    }

    @Override
    public void onBackPressed() {

        FragmentManager mngr = getSupportFragmentManager();
        System.out.println(mngr.getBackStackEntryCount());
        for(int i=0;i<mngr.getBackStackEntryCount();i++){
            FragmentManager.BackStackEntry backEntry=mngr.getBackStackEntryAt(i);
            System.out.println(backEntry.getName());
            System.out.println(backEntry.getId());
        }
        // After two summaries have been pushed, for example saving twice, Back also launches
        // CurrentTreatments with CLEAR_TOP, and the usual pop still runs.
        if(mngr.getBackStackEntryCount() == 2){
            Intent intent=new Intent(TreatmentBuilder.this, CurrentTreatments.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

        }
        super.onBackPressed();
        // The fragments may change the toolbar, so the title is reset after the pop.
        toolbar.setTitle("Create Treatment");
        setSupportActionBar(toolbar);
    }


    /**
     * Moves the spinner to positions 1 to 4 matching the remark code. 0 or any other value leaves
     * the current selection.
     */
    private void GetRemarkSelection(int tag1, Spinner Remarks) {
        if (tag1 > 0) {
            switch (tag1) {
                case 1:
                    Remarks.setSelection(1);
                    break;
                case 2:
                    Remarks.setSelection(2);
                    break;
                case 3:
                    Remarks.setSelection(3);
                    break;
                case 4:
                    Remarks.setSelection(4);
                    break;
            }
        }

    }


    /**
     * Maps an interval label back to its position in mlist, and returns -1 for a label that is not
     * there. It must stay in step with populateOthersMoreList's order.
     */
    public int getOtherIndex(String other){
        if(other.equals("Alternate day/Once in two days")){
            return 0;
        }else if(other.equals("Once in 3 days")){
            return 1;
        }else if(other.equals("Once a week")){
            return 2;
        }else if(other.equals("Once a fortnight")){
            return 3;
        }else if(other.equals("Once a month")){
            return 4;
        }else if(other.equals("Once in 2 months")){
            return 5;
        }else if(other.equals("Once in 3 months")){
            return 6;
        }else if(other.equals("Once in 6 months")){
            return 7;
        }else if(other.equals("Once a year")){
            return 8;
        }else{
            return -1;
        }
    }

    /**
     * Fills row 0 from the first saved medicine, then appends one row for each further medicine.
     * Any exception, such as a missing key, stops the filling at that point and is only printed.
     */
    private void inflateData() {
        try {
            if(check_for_ever.isChecked())
                mDuration.setEnabled(false);
            cardAmount.setVisibility(View.VISIBLE);
            cardRemarks.setVisibility(View.VISIBLE);
            cardTreatment.setVisibility(View.VISIBLE);

            // These fields are set only by Done's loop, so on this first pass they are null and
            // the block is skipped.
            if((cardamount1!=null) && (cardremarks1!=null) ){
                cardamount1.setVisibility(View.VISIBLE);
                cardremarks1.setVisibility(View.VISIBLE);
            }
            // Remembers the edited treatment's name under "delete_treatment_name" in preferences.
            MyPrefs.putString(getApplicationContext(),"delete_treatment_name",editTreatmentJson.getString("treatment_name"));
            mName.setText(editTreatmentJson.getString("treatment_name"));
            // medicine_details arrives as a string with escaped quotes. Unescaping \" to " lets it
            // parse, and storing the array back lets addNewItem call getJSONArray.
            String medDetailString = editTreatmentJson.getString("medicine_details").replace("\\\"","\"");
            editTreatmentJson.put("medicine_details",new JSONArray(medDetailString));
            int initialMedicine=0;
            int totalMedicines=editTreatmentJson.getJSONArray("medicine_details").length();
            JSONObject firstMedicine=editTreatmentJson.getJSONArray("medicine_details").getJSONObject(initialMedicine);
            mSearch.setText(firstMedicine.getString("medicine_name"));
            String intakeType=firstMedicine.getString("remarks");
            if(intakeType.equalsIgnoreCase("Before Meal"))
                EditRemarks=1;
            if(intakeType.equalsIgnoreCase("After Meal"))
                EditRemarks=2;
            if(intakeType.equalsIgnoreCase("With Meal"))
                EditRemarks=3;
            if(intakeType.equalsIgnoreCase("On an Empty Stomach"))
                EditRemarks=4;
            if (firstMedicine.getString("other").isEmpty()) {
                DailyCheckbox.setChecked(true);
                OtherCheckBox.setChecked(false);
                OtherCheckBox.setEnabled(false);
            } else {
                OthersIndex[initialMedicine]=getOtherIndex(firstMedicine.getString("other"));
                DailyCheckbox.setChecked(false);
                DailyCheckbox.setEnabled(false);
                OtherCheckBox.setChecked(true);
            }
            // org.json gives a stored boolean as "true" or "false" text, and any value other than
            // "false" ticks forever.
            if(!firstMedicine.getString("forever").equals("false")){
                check_for_ever.setChecked(true);
                mDuration.setEnabled(false);
            }
            if (!firstMedicine.getString("e").isEmpty()) {
                mEvening.setChecked(true);
                tv_evening.setVisibility(View.VISIBLE);
                tv_evening.setText(firstMedicine.getString("e"));
            }
            if (!firstMedicine.getString("a").isEmpty()) {
                mAfter.setChecked(true);
                tv_after_noon.setVisibility(View.VISIBLE);
                tv_after_noon.setText(firstMedicine.getString("a"));
            }
            if (!firstMedicine.getString("m").isEmpty()) {
                mMorning.setChecked(true);
                tv_mornig.setVisibility(View.VISIBLE);
                tv_mornig.setText(firstMedicine.getString("m"));
            }
            // Done always writes "Days" with a day count, so a saved 3-week course shows as 21
            // days.
            if(firstMedicine.getString("dur_type").equalsIgnoreCase("days"))
                spinner_ed_day_moth_week.setSelection(0);
            if(firstMedicine.getString("dur_type").equalsIgnoreCase("week")||firstMedicine.getString("dur_type").equalsIgnoreCase("weeks"))
                spinner_ed_day_moth_week.setSelection(1);
            if(firstMedicine.getString("dur_type").equalsIgnoreCase("month")||firstMedicine.getString("dur_type").equalsIgnoreCase("months"))
                spinner_ed_day_moth_week.setSelection(2);
            // The time form "M-A-E-" is at most six characters, so a longer regimen is treated as
            // a "more" label. A label not found in mMoreList gives -1, which Math.max turns into
            // position 0.
            if (firstMedicine.getString("regimen").length()>6) {
                mMore.setChecked(true);
                MoreSelectIndex[initialMedicine]=Math.max(0, mMoreList.indexOf(firstMedicine.getString("regimen")));
            }
            mDuration.setText(firstMedicine.getString("dur"));
            mAmountPerDose.setText(firstMedicine.getString("dose"));
            mIntake.setText(firstMedicine.getString("intake_type"));
            // Restores row 0's start date, which may have been stored without zero padding.
            start_date[initialMedicine]=firstMedicine.getString("start_date");
            mMedID.setText(firstMedicine.getString("medicine_id"));

            // medicine_count starts at 0 and addNewItem increments it first. So addNewItem(1) gets
            // tag child:1 and fills start_date[1], keeping tags equal to JSON indexes.
            for(int jj=1;jj<totalMedicines;jj++){
                addNewItem(jj);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Interval dialog for an added row. Picking an interval stores it in OthersIndex for
     * CurrentViewIndex and sets and locks that row's duration unit. Cancel unticks the row's Other
     * box, and Done opens the row's start-date picker through callDate.
     */
    public  void showOtherDialog(final Spinner spinner_end_day_month_week, final CheckBox checkBox, final CheckBox morning, final CheckBox daily, final CheckBox evening, final CheckBox after, final int CurrentViewIndex){
        dialog1 = new Dialog(TreatmentBuilder.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) TreatmentBuilder.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = inflater.inflate(R.layout.other_dosing_layout, null, false);

        dialog1.setContentView(dialog_view);
        dialog1.setCancelable(true);

        ListView list_item = (ListView)dialog1.findViewById(R.id.other_list);
        OtherAdapter adapter = new OtherAdapter(this,mlist);
        list_item.setAdapter(adapter);
        list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt uses the visible child position, which matches the list position
                // while all of the short list fits on screen.
                RadioButton previousRadio = (RadioButton) parent.getChildAt(TreatmentBuilder.selectedIndex).findViewById(R.id.radio_b);
                previousRadio.setChecked(false);
                setSelectedIndex(position);
                other_select_index = selectedIndex;
                OthersIndex[CurrentViewIndex]=selectedIndex;
                spinner_end_day_month_week.setEnabled(false);
                spinner_end_day_month_week.setFocusable(false);

                // Sets the unit from the interval: positions 4 and up select months, 2 to 3 select
                // weeks and 0 to 1 select days. For example, "Once a fortnight" at position 3
                // selects weeks.
                if(other_select_index>=4){

                    spinner_end_day_month_week.setSelection(2);

                }else if(other_select_index==2 || other_select_index==3){
                    spinner_end_day_month_week.setSelection(1);
                }else{
                    spinner_end_day_month_week.setSelection(0);
                }
                RadioButton newRadio = ((RadioButton)view.findViewById(R.id.radio_b));
                newRadio.setChecked(true);


            }
        });

        // The width is applied after show, stretching the dialog across the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog1.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog1.show();
        dialog1.getWindow().setAttributes(lp);

        dialog1.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Unticking the Other box runs that box's listener, which frees Daily and clears
                // the times. The lines below also re-enable the slots.
                checkBox.setChecked(false);
                morning.setEnabled(true);
                evening.setEnabled(true);
                after.setEnabled(true);
                daily.setEnabled(true);

            }
        });
        // Done passes the label at the shared selectedIndex. callDate opens at most one start-date
        // picker per row index.
        dialog1.findViewById(R.id.done_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_row=CurrentViewIndex;
                String CurrntDate=mlist.get(selectedIndex);
                callDate(CurrntDate);

                dialog1.dismiss();

            }
        });
    }

    /**
     * Opens the "more" dialog for row 0. The null box makes Cancel untick the activity's own
     * mMore.
     */
    public  void showMoreDialog(){
        showMoreDialog(null,0);
    }

    /**
     * Frequency dialog for the row at CurrentViewIndex. Picking stores the position in
     * MoreSelectIndex. Done keeps whatever is stored, which is position 0 if nothing was picked,
     * while Cancel unticks the row's box and so re-enables its times.
     */
    public  void showMoreDialog(final CheckBox checkBox1,final int CurrentViewIndex){

        dialog2 = new Dialog(TreatmentBuilder.this);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only its two buttons close it and the checkbox state always follows a
        // choice.
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.other_dosing_layout1);

        OtherAdapter adapter = new OtherAdapter(this,mMoreList);
        ListView list_item = (ListView)dialog2.findViewById(R.id.other_list);
        list_item.setAdapter(adapter);
        list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RadioButton previousRadio = (RadioButton) parent.getChildAt(TreatmentBuilder.moreSelectedIndex).findViewById(R.id.radio_b);
                previousRadio.setChecked(false);
                setMoreIndex(position);
                MoreSelectIndex[CurrentViewIndex]=moreSelectedIndex;
                RadioButton newRadio = ((RadioButton)view.findViewById(R.id.radio_b));
                newRadio.setChecked(true);
            }
        });

        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
        lp1.copyFrom(dialog2.getWindow().getAttributes());
        lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog2.show();
        dialog2.getWindow().setAttributes(lp1);
        dialog2.findViewById(R.id.done_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });

        dialog2.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox1==null)
                    mMore.setChecked(false);
                else{
                    checkBox1.setChecked(false);
                }
                dialog2.dismiss();
            }
        });
    }

    /**
     * Row 0's interval dialog, with the same flow as the per-row version but writing
     * OthersIndex[0] and the activity's spinner and boxes. Back cannot close it.
     */
    public  void showOtherDialog(){
        dialog1 = new Dialog(TreatmentBuilder.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) TreatmentBuilder.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = inflater.inflate(R.layout.other_dosing_layout, null, false);
        dialog1.setContentView(dialog_view);

        dialog1.setCancelable(false);
        ListView list_item = (ListView)dialog1.findViewById(R.id.other_list);
        OtherAdapter adapter = new OtherAdapter(this,mlist);
        list_item.setAdapter(adapter);

        list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RadioButton previousRadio = (RadioButton) parent.getChildAt(TreatmentBuilder.selectedIndex).findViewById(R.id.radio_b);
                previousRadio.setChecked(false);
                setSelectedIndex(position);
                other_select_index=selectedIndex;
                OthersIndex[0]=selectedIndex;
                spinner_ed_day_moth_week.setEnabled(false);
                spinner_ed_day_moth_week.setFocusable(false);
                if(other_select_index>=4){
                    spinner_ed_day_moth_week.setSelection(2);

                }else if(other_select_index==2 || other_select_index==3){
                    spinner_ed_day_moth_week.setSelection(1);
                }else{
                    spinner_ed_day_moth_week.setSelection(0);
                }
                RadioButton newRadio = ((RadioButton)view.findViewById(R.id.radio_b));
                newRadio.setChecked(true);
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog1.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog1.show();
        dialog1.getWindow().setAttributes(lp);
        dialog1.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog1.dismiss();
                mMorning.setEnabled(true);
                mEvening.setEnabled(true);
                mAfter.setEnabled(true);
                DailyCheckbox.setEnabled(true);
                OtherCheckBox.setChecked(false);

            }
        });
        dialog1.findViewById(R.id.done_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points callDate at row 0 before opening the start-date picker.
                date_row=0;
                String CurrntDate=mlist.get(selectedIndex);
                callDate(CurrntDate);

                dialog1.dismiss();

            }
        });
    }


    public void setSelectedIndex(int q) {
        selectedIndex = q;
    }

    public void setMoreIndex(int indx) {
        moreSelectedIndex = indx;
    }

    /**
     * After recreation, the restored pickers found by these tags are rebound to the activity. The
     * activity's onTimeSet does nothing and its onDateSet only logs, so those rebound pickers fill
     * no fields.
     */
    @Override
    public void onResume() {
        super.onResume();

        TimePickerDialog tp = (TimePickerDialog) getFragmentManager().findFragmentByTag("Timepickerdialog");
        if (tp != null) {
            tp.setOnTimeSetListener(this);
        }

        DatePickerDialog dp = (DatePickerDialog) getFragmentManager().findFragmentByTag("DatePickerDialog");
        if (dp != null) {
            dp.setOnDateSetListener(this);
        }
        toolbar.setTitle("Create Treatment");
        setSupportActionBar(toolbar);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued Crouton alerts when the activity is destroyed.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {


    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        HelperFunctions.logMessage("You picked the following date: " + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

        view.dismiss();
    }

    /**
     * Opens at most once per row index in date_row until the flag is cleared. The chosen date is
     * not checked against today and goes unpadded to that row's start_date, e.g. month 3, day
     * 5 as "-3-5".
     */
    private void callDate(String View) {

        // The row is copied into a final local, so the listener writes the row chosen when the
        // picker opened even if date_row changes before a date is set.
        final int row = date_row;
        if(date_dialog[row])
            return;
        else
            date_dialog[row]=true;

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        // The picker starts at today's date.
        dpd = DatePickerDialog.newInstance(TreatmentBuilder.this, year, month, day);
        dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                HelperFunctions.logMessage("called from dpd -> " + monthOfYear);
                String Date = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
                start_date[row] = Date;

                view.dismiss();
            }
        });
        // This tag matches the one onResume looks up.
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }


    /**
     * Opens a 12-hour time picker at the given hour. The widget parameters shadow the fields, so a
     * row's own boxes and labels are updated. Cancelling unticks the box for time_event, and
     * setting a time shows it as zero-padded "HH:mm", for example 9 and 5 giving "09:05".
     */
    private void callTimer(int hour, int min, final TextView tv_mornig, final TextView tv_after_noon, final TextView tv_evening, final CheckBox mMorning, final CheckBox mAfter, final CheckBox mEvening) {

        tpd = TimePickerDialog.newInstance(
                TreatmentBuilder.this,
                hour,
                min,
                false);
        tpd.setThemeDark(false);
        tpd.vibrate(true);
        tpd.dismissOnPause(true);
        tpd.setAccentColor(Color.parseColor("#2196F3"));
        tpd.setTitle("TimePicker");
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("TimePicker", "Dialog was cancelled");
                if (time_event == TIME_EVENT.MORNING) {
                    mMorning.setChecked(false);
                }
                if (time_event == TIME_EVENT.EVENING) {
                    mEvening.setChecked(false);
                }
                if (time_event == TIME_EVENT.AFTER_NOON) {
                    mAfter.setChecked(false);
                }
            }
        });

        tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                String min = minute < 10 ? "0" + minute : "" + minute;

                if (time_event == TIME_EVENT.MORNING) {
                    tv_mornig.setVisibility(View.VISIBLE);
                    tv_mornig.setText(hour + ":" + min);
                }
                if (time_event == TIME_EVENT.EVENING) {
                    tv_evening.setVisibility(View.VISIBLE);
                    tv_evening.setText(hour + ":" + min);
                }
                if (time_event == TIME_EVENT.AFTER_NOON) {
                    tv_after_noon.setVisibility(View.VISIBLE);
                    tv_after_noon.setText(hour + ":" + min);
                }

                // The radial layout is hidden and the amount card revealed before the picker
                // closes.
                if (tpd != null) {
                    view.setVisibility(View.GONE);
                    cardAmount.setVisibility(View.VISIBLE);
                    tpd.dismiss();
                }

            }
        });
        // This tag matches the one onResume looks up.
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }


    /**
     * Appends one medicine row with its own listeners, mirroring those in onCreate but bound to
     * the row's widgets. With edit_count of 0 or more, it first fills the row from that JSON
     * entry, before any listener is attached.
     */
    private void addNewItem(int edit_count) {
        medicine_count ++ ;

        // Row 0 plus rows 1 to 9 gives ten rows, the size of the per-row arrays, so the add button
        // goes away after the ninth added row.
        if(medicine_count==9)
            mAddmore.setVisibility(View.GONE);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // The new slot starts as today. In edit mode the JSON's start_date then overwrites slot
        // edit_count, which equals medicine_count when rows are added in order.
        start_date[medicine_count]= dateFormat.format(date);
        View mChildView;
        LayoutInflater mInflater = LayoutInflater.from(this);
        mChildView = mInflater.inflate(R.layout.treatment_layout_advanced, null, false);

        // The tag carries the index of this medicine row.
        mChildView.setTag("child:"+medicine_count);
        final ImageView delete=(ImageView)mChildView.findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        final View finalChildView = mChildView;
        AutoCompleteTextView mSearch = (AutoCompleteTextView) mChildView.findViewById(R.id.inputSearch);
        mSearch.requestFocus();
        final ProgressBar mProgress = (ProgressBar) mChildView.findViewById(R.id.medicine_search);
        final EditText mAmount=(EditText)mChildView.findViewById(R.id.amt_per_dose);
        final EditText mDuration1=(EditText)mChildView.findViewById(R.id.dur_treat);
        final CheckBox mMorning;
        final CheckBox mAfter;
        final CheckBox mEvening;
        final CheckBox mMore;
        final TextView tv_evening;
        final TextView tv_after_noon;
        final TextView tv_mornig;
        final CheckBox check_for_ever;

        mMorning = (CheckBox)mChildView.findViewById(R.id.morning);
        mAfter = (CheckBox)mChildView.findViewById(R.id.after_noon);
        mEvening = (CheckBox)mChildView.findViewById(R.id.evening);
        mMore = (CheckBox)mChildView.findViewById(R.id.more_checkbox);
        tv_evening = (TextView)mChildView.findViewById(R.id.tv_evening);
        tv_after_noon = (TextView)mChildView.findViewById(R.id.tv_after_noon);
        tv_mornig = (TextView)mChildView.findViewById(R.id.tv_mornig);
        check_for_ever = (CheckBox)mChildView.findViewById(R.id.chk_forever);

        final Spinner spinner_ed_day_moth_week = (Spinner) mChildView.findViewById(R.id.spinner_ed_day_moth_week);
        Spinner remarks = (Spinner) mChildView.findViewById(R.id.remarks);

        final EditText mIntakes=(EditText)mChildView.findViewById(R.id.ed_mg);
        final EditText mRemarks=(EditText)mChildView.findViewById(R.id.medicine_id);
        final CheckBox DailyCheckbox = (CheckBox) mChildView.findViewById(R.id.daily);
        final CheckBox OtherCheckBox = (CheckBox) mChildView.findViewById(R.id.other_main);
        final CardView cardTreatment = (CardView) mChildView.findViewById(R.id.dayTimes);
        final CardView cardamount = (CardView) mChildView.findViewById(R.id.amountCard);
        final CardView cardDuration = (CardView) mChildView.findViewById(R.id.durationCard);
        final CardView cardRemarks = (CardView) mChildView.findViewById(R.id.remarksCard);

        // These suggestion arrays belong to this row alone and are captured below by its search
        // watcher, so rows do not overwrite each other's suggestions.
        int remarks_Edit=0;
        String[] str_med = new String[1000];
        String[] str_med_intka=new String[1000];
        String[] medicine_id_new=new String[1000];
        try {
            if (edit_count!=-1) {
                cardTreatment.setVisibility(View.VISIBLE);
                if(check_for_ever.isChecked())
                    mDuration1.setEnabled(false);

                // The entry at edit_count is read after inflateData has turned medicine_details
                // into an array.
                JSONObject firstMedicine = editTreatmentJson.getJSONArray("medicine_details").getJSONObject(edit_count);
                start_date[edit_count] = firstMedicine.getString("start_date");
                mSearch.setText(firstMedicine.getString("medicine_name"));
                if (firstMedicine.getString("other").isEmpty()) {
                    DailyCheckbox.setChecked(true);
                    OtherCheckBox.setChecked(false);
                    OtherCheckBox.setEnabled(false);
                } else {
                    OthersIndex[edit_count]=getOtherIndex(firstMedicine.getString("other"));
                    DailyCheckbox.setChecked(false);
                    DailyCheckbox.setEnabled(false);
                    OtherCheckBox.setChecked(true);

                }
                if(!firstMedicine.getString("forever").equals("false")){
                    check_for_ever.setChecked(true);
                    mDuration1.setEnabled(false);
                }
                if (!firstMedicine.getString("e").isEmpty()) {
                    mEvening.setChecked(true);
                    tv_evening.setVisibility(View.VISIBLE);
                    tv_evening.setText(firstMedicine.getString("e"));
                }
                if (!firstMedicine.getString("a").isEmpty()) {
                    mAfter.setChecked(true);
                    tv_after_noon.setVisibility(View.VISIBLE);
                    tv_after_noon.setText(firstMedicine.getString("a"));
                }
                if (!firstMedicine.getString("m").isEmpty()) {
                    mMorning.setChecked(true);
                    tv_mornig.setVisibility(View.VISIBLE);
                    tv_mornig.setText(firstMedicine.getString("m"));
                }

                // Uses the same six-character rule as inflateData to tell a "more" label from time
                // slots.
                if (firstMedicine.getString("regimen").length()>6) {
                    mMore.setChecked(true);
                    MoreSelectIndex[edit_count]=Math.max(0, mMoreList.indexOf(firstMedicine.getString("regimen")));
                }

                String removesEdit = firstMedicine.getString("remarks");
                if (removesEdit.equalsIgnoreCase("Before Meal")) {
                    remarks_Edit = 1;
                }
                if (removesEdit.equalsIgnoreCase("After Meal")) {
                    remarks_Edit = 2;
                }
                if (removesEdit.equalsIgnoreCase("With Meal")) {
                    remarks_Edit = 3;
                }
                if (removesEdit.equalsIgnoreCase("On an Empty Stomach")) {
                    remarks_Edit = 4;
                }
                if(firstMedicine.getString("dur_type").equalsIgnoreCase("days"))
                    spinner_ed_day_moth_week.setSelection(0);
                if(firstMedicine.getString("dur_type").equalsIgnoreCase("week")||firstMedicine.getString("dur_type").equalsIgnoreCase("weeks"))
                    spinner_ed_day_moth_week.setSelection(1);
                if(firstMedicine.getString("dur_type").equalsIgnoreCase("month")||firstMedicine.getString("dur_type").equalsIgnoreCase("months"))
                    spinner_ed_day_moth_week.setSelection(2);
                mDuration1.setText(firstMedicine.getString("dur"));
                mAmount.setText(firstMedicine.getString("dose"));
                mIntakes.setText(firstMedicine.getString("intake_type"));
                mRemarks.setText(firstMedicine.getString("medicine_id"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Same start-date flow as row 0. Unticking here also unticks the row's "more" box.
        DailyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cardTreatment.setVisibility(View.VISIBLE);

                    Calendar calendar = Calendar.getInstance();
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int year = calendar.get(Calendar.YEAR);
                    d2 = DatePickerDialog.newInstance(TreatmentBuilder.this, year, month, day);

                    d2.setCancelable(true);
                    d2.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            String date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Long chosenDateMillis=df.parse(date).getTime();
                                if(chosenDateMillis<onlyDateMillis){
                                    mCrouton = Crouton.makeText(TreatmentBuilder.this,"Date has already passed", Style.ALERT);
                                    mCrouton.show();
                                    DailyCheckbox.setChecked(false);
                                }else{
                                    cardTreatment.setVisibility(View.VISIBLE);
                                    // Writes the slot named by this row's tag.
                                    String tag=(String) finalChildView.getTag();
                                    // The slot comes from the row's tag when the date is set, so
                                    // after a delete renumbers rows it still lands on this row.
                                    start_date[Integer.parseInt(tag.split(":")[1])]=date;
                                }
                            } catch (Exception e) {

                            }
                            d2.dismiss();
                            mMore.setEnabled(true);
                        }

                    });
                    d2.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            d2.dismiss();
                            DailyCheckbox.setChecked(false);
                            OtherCheckBox.setChecked(false);
                        }
                    });
                    d2.show(getFragmentManager(), "Date Picker");

                    mMorning.setEnabled(true);
                    mEvening.setEnabled(true);
                    mAfter.setEnabled(true);
                    OtherCheckBox.setEnabled(false);
                } else {
                    OtherCheckBox.setEnabled(true);
                    mMorning.setChecked(false);
                    mAfter.setChecked(false);
                    mEvening.setChecked(false);
                    mMore.setChecked(false);
                }

            }
        });


        OtherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    // Reads the row's current tag index when the box is ticked, so the dialog
                    // writes the right slot after renumbering.
                    String tag=(String) finalChildView.getTag();
                    String[] Final_tag= tag.split(":");

                    int currentViewIndex=Integer.parseInt(Final_tag[1]);
                    showOtherDialog(spinner_ed_day_moth_week, OtherCheckBox, mMorning, DailyCheckbox, mEvening, mAfter, currentViewIndex);
                    mMorning.setEnabled(true);
                    mEvening.setEnabled(true);
                    mAfter.setEnabled(true);
                    DailyCheckbox.setEnabled(false);
                    cardTreatment.setVisibility(View.VISIBLE);
                } else {
                    DailyCheckbox.setEnabled(true);
                    mMorning.setChecked(false);
                    mEvening.setChecked(false);
                    mAfter.setChecked(false);
                }
            }
        });


        mMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    String tag=(String) finalChildView.getTag();
                    String[] Final_tag= tag.split(":");
                    int currentViewIndex=Integer.parseInt(Final_tag[1]);
                    // Passes the row's box so that the dialog's Cancel unticks this row rather
                    // than row 0.
                    showMoreDialog(mMore,currentViewIndex);
                    mMorning.setChecked(false);
                    mAfter.setChecked(false);
                    mEvening.setChecked(false);
                    mMorning.setEnabled(false);
                    mEvening.setEnabled(false);
                    mAfter.setEnabled(false);

                } else {
                    mMorning.setEnabled(true);
                    mEvening.setEnabled(true);
                    mAfter.setEnabled(true);
                }
            }
        });

        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only a non-empty dose reveals the duration card here.
                if(s.toString().length()>0){
                    cardDuration.setVisibility(View.VISIBLE);
                }
            }
        });




        List<String> days = new ArrayList<String>();
        days.add("days");
        days.add("weeks");
        days.add("months");

        List<String> remarksList = new ArrayList<String>();
        remarksList.add("Please Select");
        remarksList.add("Before Meal");
        remarksList.add("After Meal");
        remarksList.add("With Meal");
        remarksList.add("On an Empty Stomach");


        ArrayAdapter<String> dataAdapterDays = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, days);
        ArrayAdapter<String> RemarksAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, remarksList);
        RemarksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remarks.setAdapter(RemarksAdapter);
        dataAdapterDays.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner_ed_day_moth_week.setAdapter(dataAdapterDays);
        // Writes the shared field. Done reads this row's spinner directly.
        spinner_ed_day_moth_week.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDayMonthWeek = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        remarks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                remarksChosen = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Applies the remark read from the edit JSON, or leaves the placeholder for a new row.
        GetRemarkSelection(remarks_Edit, remarks);


        tv_evening.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time_event = TIME_EVENT.EVENING;

                callTimer(20, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);
            }
        });


        tv_after_noon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time_event = TIME_EVENT.AFTER_NOON;

                callTimer(14, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);
            }
        });
        tv_mornig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time_event = TIME_EVENT.MORNING;

                callTimer(8, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);
            }
        });

        mMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // In added rows, the amount card is revealed only when the picker opens, not on
                // every change.
                if (b && tv_mornig.getText().toString().equals("")) {
                    time_event = TIME_EVENT.MORNING;

                    callTimer(8, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);
                    cardamount.setVisibility(View.VISIBLE);

                } else {
                    tv_mornig.setText("");
                }
            }
        });



        check_for_ever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mDuration1.setEnabled(false);
                    spinner_ed_day_moth_week.setEnabled(false);
                    cardRemarks.setVisibility(View.VISIBLE);
                } else {
                    mDuration1.setEnabled(true);
                    spinner_ed_day_moth_week.setEnabled(true);
                }
            }
        });

        mEvening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b && tv_evening.getText().toString().equals("")) {
                    time_event = TIME_EVENT.EVENING;

                    callTimer(20, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);
                    cardamount.setVisibility(View.VISIBLE);
                } else {
                    tv_evening.setText("");
                }
            }
        });

        mAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && tv_after_noon.getText().toString().equals("")) {
                    time_event = TIME_EVENT.AFTER_NOON;

                    callTimer(14, 0, tv_mornig, tv_after_noon, tv_evening, mMorning, mAfter, mEvening);
                    cardamount.setVisibility(View.VISIBLE);
                } else {
                    tv_after_noon.setText("");
                }

            }
        });

        // Any duration edit reveals the row's remarks card.
        mDuration1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardRemarks.setVisibility(View.VISIBLE);

            }
        });

        // Removes the row view and lowers medicine_count; later rows and their per-row state move
        // down one index.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int removed=Integer.parseInt(((String) finalChildView.getTag()).split(":")[1]);
                mMainLayout.removeView(finalChildView);
                // Example: with rows 0 to 3, deleting row 1 copies slots 2 and 3 down to 1 and 2
                // and retags those rows as child:1 and child:2. It then resets slot 3's flags and
                // indexes and lowers the count from 3 to 2. The stale start_date slot is
                // overwritten by the next addNewItem.
                for(int j=removed+1;j<=medicine_count;j++){
                    start_date[j-1]=start_date[j];
                    OthersIndex[j-1]=OthersIndex[j];
                    MoreSelectIndex[j-1]=MoreSelectIndex[j];
                    date_dialog[j-1]=date_dialog[j];
                    // findViewWithTag matches with equals, so the string tag is found by value.
                    View row=mMainLayout.findViewWithTag("child:"+j);
                    if(row!=null)
                        row.setTag("child:"+(j-1));
                }
                date_dialog[medicine_count]=false;
                OthersIndex[medicine_count]=0;
                MoreSelectIndex[medicine_count]=0;
                medicine_count--;
            }
        });
        mChildView.findViewById(R.id.inputSearch);
        // The row is appended at the end, so its child position equals its tag index, which Done
        // relies on.
        mMainLayout.addView(mChildView);
        final String[] finalStr_med_intka = str_med_intka;
        final String[] finalStr_med = str_med;
        final String[] finalMedicine_id_new = medicine_id_new;
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same three-character rule and request as the first row, but writes into
                // this row's own arrays, widgets and progress bar.
                if (mSearch.getText().toString().length() > 2) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("username", MyPrefs.getString(getApplicationContext(), "phone_id", ""));
                        json.put("device_id", MyPrefs.getString(getApplicationContext(), "pref_pin", ""));
                        String[] selectedMedName = mSearch.getText().toString().split("-");
                        json.put("query", selectedMedName[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    mProgress.setVisibility(View.VISIBLE);
                    Observable.defer(new Callable<ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> call() throws Exception {
                            String response = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE).postRequest("https://api.example/app/get_medicine_suggestions", json.toString());
                            return Observable.just(response);

                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposable = d;
                                }

                                @Override
                                public void onNext(String s) {
                                    try {

                                        JSONObject obj = new JSONObject(s);
                                        if (obj.get("result").equals("SUCCESS")) {
                                            if (obj.getJSONArray("list_medicines").length() > 0) {
                                                int med_size = 0;
                                                med_size = obj.getJSONArray("list_medicines").length();
                                                for (int k = 0; k < med_size; k++) {
                                                    JSONObject obj1 = (JSONObject) obj.getJSONArray("list_medicines").get(k);
                                                    finalStr_med [k] = obj1.getString("medicine_name") + "-  " + obj1.getString("formulation_type");
                                                    finalStr_med_intka[k] = obj1.getString("dosage_info");
                                                    finalMedicine_id_new[k]=obj1.getString("id");
                                                }
                                                List<String> medicines = new ArrayList<>();

                                                medicines.addAll(Arrays.asList(finalStr_med).subList(0, med_size));

                                                mProgress.setVisibility(View.GONE);
                                                // This adapter is built with the application context
                                                // rather than the activity.
                                                ArrayAdapter<String> adapter_new = new ArrayAdapter<>(MyApplication.getContext(), R.layout.row_medican_name_view, medicines);
                                                mSearch.setAdapter(adapter_new);
                                                adapter_new.notifyDataSetChanged();
                                                synchronized (mSearch) {
                                                    mSearch.notify();
                                                }
                                                mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        String value = parent.getItemAtPosition(position).toString();

                                                        String[] medic_name = value.split("-");
                                                        // Keeps only the name part of the label, fills and
                                                        // locks this row's intake field and stores the id
                                                        // for Done.
                                                        mSearch.setText(medic_name[0]);
                                                        mIntakes.setText(finalStr_med_intka[position]);
                                                        mIntakes.setFocusable(false);
                                                        mRemarks.setText(finalMedicine_id_new[position]);

                                                    }
                                                });
                                            } else {
                                                mProgress.setVisibility(View.GONE);
                                            }
                                        } else {

                                            mProgress.setVisibility(View.GONE);

                                        }
                                    } catch (JSONException e) {
                                        mProgress.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    mProgress.setVisibility(View.GONE);

                                }

                                @Override
                                public void onComplete() {


                                }
                            });
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes the activity. Every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only the latest suggestion request, since each new one replaces the held
        // Disposable.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    protected void onRestart() {
        // If either static module setting is null, it starts the host app's HomeActivity, whose
        // package name comes from preferences, in a fresh task. If that class cannot be found, the
        // process exits.
        if(TreatmentModuleDelegate.APP_NAME==null||TreatmentModuleDelegate.VERSION_CODE==null){
            try {
                Intent intent=new Intent(this,Class.forName(MyPrefs.getString(this,Constants.PACKAGE,"")+".HomeActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }catch (ClassNotFoundException ex){
                ex.printStackTrace();
                System.exit(0);
            }
        }
        super.onRestart();
    }

    /**
     * Tells the shared time picker callbacks which slot's box and label to update.
     */
    public enum TIME_EVENT {
        MORNING, EVENING, AFTER_NOON,OTHER

    }
}
