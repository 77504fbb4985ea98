/*
 * Shows every stored reading of one health parameter, chosen by the "parameter" string in the
 * fragment arguments, as a list. The user can log a new reading through a dialog, or swipe a row
 * to delete it. onCreateView uses a switch to choose the parameter's local readings, spinner
 * units, conversion factor and title, then wires the list adapter and the swipe handler. Saving
 * runs storeData, a server post, a local insert, and then a detach and re-attach of the fragment
 * so onCreateView reloads the list. Deleting runs from the swipe callback to removeItem, which
 * drops the row locally only on a SUCCESS reply; both network calls run on an io thread and report
 * on the main thread.
 */
package com.welronor.body_vital_module;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welronor.body_vital_module.database.ParameterTask;
import com.welronor.body_vital_module.database.TasksDataSource;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAllMeasurementData extends Fragment {
    /**
     * Readings for the current parameter, filled by the switch in onCreateView. The adapter reads
     * this field directly for its count and its rows, and removeItem removes entries from it.
     */
    ArrayList<ParameterTask> arrayList;
    RecyclerviewAdapter adapter;
    RecyclerView parameter_data;
    /**
     * Subscription of the most recent delete request, set in removeItem's onSubscribe so onStop
     * can cancel it. Each new delete overwrites it, and save requests never set it.
     */
    Disposable disposable;
    /**
     * Timestamp of the reading being logged. It is reset to now whenever the log dialog opens,
     * replaced by a picked date, and sent with the save.
     */
    long millis = System.currentTimeMillis();
    /**
     * Taken once when the fragment is built; the date picker opens on this day, not on the date
     * last picked.
     */
    Calendar cal = Calendar.getInstance();
    EditText measurement;
    Spinner spinner;
    /**
     * Number of second-unit values in one first-unit value; storeData divides by it when the
     * second unit is selected. For Height it is 2.54, so 170 cms becomes about 66.9 inches.
     */
    float parameter_multiplier = 1;
    Paint paint = new Paint();
    ImageView empty_msg_img;
    TextView log_parameter;
    /**
     * Spinner choices for the log dialog. Index 0 is the unit that is sent and stored, and index
     * 1, when present, is the alternative that storeData converts from.
     */
    ArrayList<String> parameter_units;
    TextView parameter_name;

    /**
     * Parameter name sent to the server and the local store; it is also the default hint of the
     * measurement field.
     */
    String parameter_string = "";

    Bundle bundle;

    ArrayList<Integer> selections;
    ArrayList<Integer> positions;

    TextView empty_msg;
    TasksDataSource db;
    TextView back_to_trends;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = this.getArguments();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.showalldatafragment, container, false);

        parameter_name = v.findViewById(R.id.parameter_name);
        selections = new ArrayList<>();
        positions = new ArrayList<>();
        // Local data source used by removeItem to delete a reading and passed to addParameter when
        // a save succeeds.
        db = TasksDataSource.getInstance(getActivity());


        empty_msg = v.findViewById(R.id.no_msg);
        empty_msg_img = v.findViewById(R.id.img_no_msg);

        back_to_trends = v.findViewById(R.id.tv_back);
        log_parameter = v.findViewById(R.id.tv_log_parameter);
        parameter_units = new ArrayList<>();
        back_to_trends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back link behaves exactly like the system back key.
                getActivity().onBackPressed();
            }
        });
        log_parameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset so that each new dialog defaults to now, even if an earlier dialog picked
                // another day.
                millis = System.currentTimeMillis();

                LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because the AlertDialog built below supplies its own
                // container.
                View mView = layoutInflaterAndroid.inflate(R.layout.log_new_parameter_dialog, null, false);
                measurement = mView.findViewById(R.id.bp_count);
                spinner = mView.findViewById(R.id.unit);

                // The second unit spinner and the second value field are made visible below only
                // for Blood Pressure and BMI, which take two numbers.
                final Spinner spinner_systolic = mView.findViewById(R.id.spinner_systolic);

                final TextView date_of_measurement = mView.findViewById(R.id.bp_date);
                ImageView image_measurement = mView.findViewById(R.id.image_measurement);

                // The label starts at today in the same dd-MM-yyyy form that getTime parses back.
                date_of_measurement.setText(getDateinString(System.currentTimeMillis()));

                final EditText systolic_measurement = mView.findViewById(R.id.systolic_pressure);
                final ImageView img_systolic_measurement = mView.findViewById(R.id.systolic_img);
                date_of_measurement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // DatePicker gives a zero-based month, hence i1 + 1. Picking day 5 of the
                        // month at index 2 yields "5-3-" followed by the year. The lenient
                        // dd-MM-yyyy parse in getTime accepts the single digits.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                String date;
                                date = String.valueOf(i2) + "-" + String.valueOf(i1 + 1) + "-" + String.valueOf(i);
                                date_of_measurement.setText(date);
                                date_of_measurement.setTextColor(Color.BLACK);
                                try {
                                    // getTime parses to midnight in the default time zone and
                                    // already catches its own errors, returning 0 when parsing
                                    // fails.
                                    millis = getTime(date);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                        // Days after today cannot be chosen.
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        });
                        datePickerDialog.show();
                    }
                });

                // Default hint is the parameter name; the two-value branch below overwrites it.
                measurement.setHint(parameter_string);

                if (bundle != null) {
                    // Blood Pressure is entered as systolic plus diastolic, and BMI as height plus
                    // weight. Each gets a second field, a second image and a spinner with one
                    // fixed unit.
                    if (bundle.getString("parameter").equals("Blood Pressure") || bundle.getString("parameter").equals("BMI")) {
                        systolic_measurement.setVisibility(View.VISIBLE);
                        spinner_systolic.setVisibility(View.VISIBLE);
                        ArrayList<String> arrayList = new ArrayList<>();
                        img_systolic_measurement.setVisibility(View.VISIBLE);
                        if (bundle.getString("parameter").equals("Blood Pressure")) {
                            measurement.setHint("Systolic Presure");
                            systolic_measurement.setHint("Diastolic Pressure");
                            arrayList.add("mm Hg");
                        } else {
                            measurement.setHint("Height");
                            systolic_measurement.setHint("Weight");
                            arrayList.add("kg");
                        }
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrayList);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_systolic.setAdapter(arrayAdapter);
                    }
                }
                image_measurement.setImageResource(R.drawable.scaleheight);

                // The main spinner lists parameter_units, and its selected position decides in
                // storeData whether the value is converted.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, parameter_units);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);

                // Save gets a null listener here so that clicking it does not auto-dismiss the
                // dialog. The real listener, which can keep the dialog open on bad input, is
                // attached in onShow.
                final AlertDialog builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Add New Measurement")
                        .setView(mView)
                        .setPositiveButton("Save", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
                builder.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(final DialogInterface dialog) {

                        // getButton returns the button only once the dialog has been shown, which
                        // is why this is done in the show listener.
                        Button button = ((AlertDialog) builder).getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // An empty first field sets an error and leaves the dialog open,
                                // and nothing is sent.
                                if (measurement.getText().toString().equals("")) {
                                    measurement.setError("Measurement can't be empty");
                                } else if (bundle.getString("parameter").equals("Blood Pressure") || bundle.getString("parameter").equals("BMI")) {
                                    if (systolic_measurement.getText().toString().equals("")) {
                                        systolic_measurement.setError("Measurement can't be empty");
                                    } else {
                                        String measurement_value;
                                        // BMI is weight divided by the square of height, with the
                                        // numbers taken as typed. For example, height 1.75 and
                                        // weight 70 give 70 / 3.0625 ≈ 22.86, stored as that
                                        // string.
                                        if (bundle.getString("parameter").equals("BMI")) {
                                            float height = Float.parseFloat(measurement.getText().toString());
                                            float weight = Float.parseFloat(systolic_measurement.getText().toString());
                                            measurement_value = String.valueOf(weight / (height * height));
                                        } else {
                                            // Blood pressure is stored as "systolic/diastolic",
                                            // such as "120/80"; onBindViewHolder splits it on "/"
                                            // for display.
                                            String diastolic_measurement = systolic_measurement.getText().toString();
                                            String systolic_measurement = measurement.getText().toString();
                                            measurement_value = systolic_measurement + "/" + diastolic_measurement;
                                        }
                                        // The dialog closes right after the request starts, and
                                        // storeData's progress dialog covers the wait.
                                        storeData(measurement_value);
                                        dialog.dismiss();
                                    }

                                } else {
                                    // Single-value parameters pass the raw text, and storeData
                                    // converts it if the second unit is chosen.
                                    storeData(measurement.getText().toString());
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });

                builder.show();
            }

        });

        parameter_data = v.findViewById(R.id.list_parameter_data);

        // Each case loads the stored readings for that name, the spinner units with the stored
        // unit first, the conversion factor and the list title.
        if (bundle != null) {
            switch (bundle.getString("parameter")) {
                case "Heart Rate":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Heart Rate");
                    parameter_string = "Heart Rate";
                    parameter_units.add("bpm");
                    parameter_multiplier = 1;
                    parameter_name.setText("Heart Rate (bpm)");
                    break;
                case "Height":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Height");
                    parameter_name.setText("Height (inches)");
                    parameter_string = "Height";
                    parameter_units.add("inches");
                    parameter_units.add("cms");
                    // Readings are kept in inches; there are 2.54 cms per inch.
                    parameter_multiplier = Float.parseFloat("2.54");
                    break;
                case "Weight":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Weight");
                    parameter_units.add("kg");
                    parameter_units.add("lbs");
                    // Readings are kept in kg; there are 2.2 lbs per kg.
                    parameter_multiplier = Float.parseFloat("2.2");
                    parameter_string = "Weight";
                    parameter_name.setText("Weight (kg)");
                    break;
                case "BMI":
                    arrayList = TasksDataSource.getParameter(getActivity(), "BMI");
                    parameter_string = "BMI";
                    parameter_units.add("metre");
                    parameter_multiplier = 1;
                    parameter_name.setText("BMI");
                    break;
                case "Blood Glucose":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Blood Glucose");
                    parameter_string = "Blood Glucose";
                    parameter_units.add("mmol/L");
                    parameter_units.add("mg/dL");
                    // Readings are kept in mmol/L, and 18 mg/dL counts as one mmol/L. storeData
                    // turns 180 mg/dL into 10.
                    parameter_multiplier = Float.parseFloat("18");
                    parameter_name.setText("Blood Glucose (mmol/L)");
                    break;
                case "Blood Glucose (Fasting)":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Blood Glucose (Fasting)");
                    parameter_string = "Blood Glucose (Fasting)";
                    parameter_units.add("mmol/L");
                    parameter_units.add("mg/dL");
                    parameter_multiplier = Float.parseFloat("18");
                    parameter_name.setText("Blood Glucose (Fasting) (mmol/L)");
                    break;
                case "Hba1c":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Hba1c");
                    parameter_string = "Hba1c";
                    parameter_units.add("%");
                    parameter_multiplier = 1;
                    parameter_name.setText("Hb1ac (%)");
                    break;
                case "Blood Pressure":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Blood Pressure");
                    parameter_string = "Blood Pressure";
                    parameter_units.add("mm Hg");
                    parameter_multiplier = 1;
                    parameter_name.setText("Blood Pressure (mm Hg)");
                    break;
                // No factor is set here, because storeData turns Fahrenheit into Celcius with its
                // own formula rather than dividing.
                case "Temperature":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Temperature");
                    parameter_string = "Temperature";
                    parameter_units.add("Celcius");
                    parameter_units.add("Fahrenheit");
                    parameter_name.setText("Temperature (°C)");
                    break;
                case "Total Cholesterol":
                    parameter_string = "Total Cholesterol";
                    parameter_units.add("mmol/L");
                    parameter_units.add("mg/dL");
                    parameter_multiplier = Float.parseFloat("18");
                    arrayList = TasksDataSource.getParameter(getActivity(), "Total Cholesterol");
                    parameter_name.setText("Total Cholesterol (mmol/L)");
                    break;
                case "HDL Cholesterol":
                    parameter_string = "HDL Cholesterol";
                    parameter_units.add("mmol/L");
                    parameter_units.add("mg/dL");
                    parameter_multiplier = Float.parseFloat("18");
                    arrayList = TasksDataSource.getParameter(getActivity(), "HDL Cholesterol");
                    parameter_name.setText("HDL Cholesterol (mmol/L)");
                    break;
                case "LDL Cholesterol":
                    arrayList = TasksDataSource.getParameter(getActivity(), "LDL Cholesterol");
                    parameter_string = "LDL Cholesterol";
                    parameter_units.add("mmol/L");
                    parameter_units.add("mg/dL");
                    parameter_multiplier = Float.parseFloat("18");
                    parameter_name.setText("LDL Cholesterol (mmol/L)");
                    break;
                case "Haemoglobin":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Haemoglobin");
                    parameter_string = "Haemoglobin";
                    parameter_units.add("g/dL");
                    parameter_units.add("g/L");
                    // Readings are kept in g/dL, and one g/dL is 10 g/L.
                    parameter_multiplier = Float.parseFloat("10");
                    parameter_name.setText("Haemoglobin (g/dL)");
                    break;
                case "Respiratory Rate":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Respiratory Rate");
                    parameter_string = "Respiratory Rate";
                    parameter_units.add("breaths/min");
                    parameter_multiplier = 1;
                    parameter_name.setText("Respiratory Rate");
                    break;
                case "Triglycerides":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Triglycerides");
                    parameter_string = "Triglycerides";
                    parameter_units.add("mmol/L");
                    parameter_units.add("mg/dL");
                    parameter_multiplier = Float.parseFloat("18");
                    parameter_name.setText("Triglycerides (mmol/L)");
                    break;
                case "WBCs":
                    arrayList = TasksDataSource.getParameter(getActivity(), "WBCs");
                    parameter_string = "WBCs";
                    parameter_units.add("10^9/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("WBCs (10^9/L)");
                    break;
                case "Platelets":
                    parameter_string = "Platelets";
                    parameter_units.add("10^9/L");
                    parameter_multiplier = 1;
                    arrayList = TasksDataSource.getParameter(getActivity(), "Platelets");
                    parameter_name.setText("Platelets (10^9/L)");
                    break;
                case "RBCs":
                    arrayList = TasksDataSource.getParameter(getActivity(), "RBCs");
                    parameter_string = "RBCs";
                    parameter_units.add("10^12/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("RBCs (10^12/L)");
                    break;
                case "Blood Urea Nitrogen":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Blood Urea Nitrogen");
                    parameter_string = "Blood Urea Nitrogen";
                    parameter_units.add("mg/dl");
                    parameter_multiplier = 1;
                    parameter_name.setText("Blood Urea Nitrogen (mg/dl)");
                    break;
                case "Serum Creatinine":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Serum Creatinine");
                    parameter_string = "Serum Creatinine";
                    parameter_units.add("mg/dl");
                    parameter_multiplier = 1;
                    parameter_name.setText("Serum Creatinine (mg/dl)");
                    break;
                case "Serum Uric Acid":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Serum Uric Acid");
                    parameter_string = "Serum Uric Acid";
                    parameter_units.add("mg/dl");
                    parameter_multiplier = 1;
                    parameter_name.setText("Serum Uric Acid (mg/dl)");
                    break;
                case "Bilirubin":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Bilirubin");
                    parameter_string = "Bilirubin";
                    parameter_units.add("Units/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("Bilirubin (Units/L)");
                    break;
                case "SGOT":
                    arrayList = TasksDataSource.getParameter(getActivity(), "SGOT");
                    parameter_string = "SGOT";
                    parameter_units.add("Units/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("SGOT (Units/L)");
                    break;
                case "SGPT":
                    arrayList = TasksDataSource.getParameter(getActivity(), "SGPT");
                    parameter_string = "SGPT";
                    parameter_units.add("Units/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("SGPT (Units/L)");
                    break;
                case "Alkaline Phosphate":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Alkaline Phosphate");
                    parameter_string = "Alkaline Phosphate";
                    parameter_units.add("Units/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("Alkaline Phosphate (Units/L)");
                    break;
                case "Sodium":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Sodium");
                    parameter_string = "Sodium";
                    parameter_units.add("mEq/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("Sodium (mEq/L)");
                    break;
                case "Chloride":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Chloride");
                    parameter_string = "Chloride";
                    parameter_units.add("mEq/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("Chloride(mEq/L)");
                    break;
                case "Potassium":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Potassium");
                    parameter_string = "Potassium";
                    parameter_units.add("mEq/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("Potassium (mEq/L)");
                    break;
                case "Calcium":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Calcium");
                    parameter_string = "Calcium";
                    parameter_units.add("mEq/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("Calcium (mEq/L)");
                    break;
                case "Phosphorus":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Phosphorus");
                    parameter_string = "Phosphorus";
                    parameter_units.add("mEq/L");
                    parameter_multiplier = 1;
                    parameter_name.setText("Phosphorus (mEq/L)");
                    break;
                case "Vitamin D3":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Vitamin D3");
                    parameter_string = "Vitamin D3";
                    parameter_units.add("ng/ml");
                    parameter_multiplier = 1;
                    parameter_name.setText("Vitamin D3 (ng/ml)");
                    break;
                case "Vitamin B12":
                    arrayList = TasksDataSource.getParameter(getActivity(), "Vitamin B12");
                    parameter_string = "Vitamin B12";
                    parameter_units.add("pg/ml");
                    parameter_multiplier = 1;
                    parameter_name.setText("Vitamin B12 (pg/ml)");
                    break;
            }
        }
        // The empty-state text and image are shown when no readings are stored; removeItem shows
        // them again when the last row goes.
        if (arrayList.size() == 0) {
            empty_msg.setVisibility(View.VISIBLE);
            empty_msg_img.setVisibility(View.VISIBLE);
        }

        // The layout passed here is stored, but onCreateViewHolder inflates parameter_data_item
        // directly.
        adapter = new RecyclerviewAdapter(getActivity(), R.layout.parameter_data_item);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        parameter_data.setAdapter(adapter);
        parameter_data.setHasFixedSize(true);
        parameter_data.setLayoutManager(layoutManager);
        // Swipe handling needs parameter_data and adapter, so it is attached after both are set.
        initswipe();

        return v;
    }

    /**
     * Inner adapter reading the fragment's arrayList and bundle directly, so it always shows
     * whatever list the field currently holds.
     */
    private class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.MyViewHolder> {
        Context context;
        int layoutResource;

        public RecyclerviewAdapter(Context context, int layoutResource) {
            this.context = context;
            this.layoutResource = layoutResource;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row's view is inflated with the row's parent for layout parameters but not
            // attached; RecyclerView attaches it.
            View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.parameter_data_item, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(layoutView);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Non-pressure values are shown as stored. Blood pressure text is split on "/":
            // "120/80" is shown as "120 (Systolic)80 (Diastolic)" in a smaller 15 size.
            if (!bundle.getString("parameter").equals("Blood Pressure")) {
                holder.measurement.setText(String.valueOf(arrayList.get(position).getMeasurement()));
                // Stored milliseconds are shown as dd-MM-yyyy.
                holder.date.setText(dateToString(arrayList.get(position).getDate()));
            } else if (bundle.getString("parameter").equals("Blood Pressure")) {
                holder.measurement.setTextSize((float) 15);
                holder.measurement.setText(arrayList.get(position).getMeasurement().split("/")[0] + " (Systolic)" + arrayList.get(position).getMeasurement().split("/")[1] + " (Diastolic)");
                holder.date.setText(dateToString(arrayList.get(position).getDate()));
            }
        }

        /**
         * Sends a delete for the row at pos. The id and creation time are read before the
         * asynchronous call, the server identifies the reading by username and creation_time, and
         * only a SUCCESS reply deletes the local row by id and removes pos from the list.
         */
        public void removeItem(final int pos) {
            final int id = arrayList.get(pos).getId();
            JSONObject jsonObject = new JSONObject();
            try {
                // The username is the stored phone_id preference, or an empty string when none is
                // stored.
                jsonObject.put("username", MyPrefs.getString(getActivity(), "phone_id", ""));
                jsonObject.put("creation_time", arrayList.get(pos).getDate());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final JSONObject finalJsonObject = jsonObject;
            // An indeterminate progress dialog is shown until a reply, an error or disposal closes
            // it.
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                    "Deleting Parameter. Please Wait..", true);
            // defer runs the blocking post only at subscription, so the request happens on the io
            // thread and not while the chain is built.
            Observable.defer(new Callable<ObservableSource<String>>() {
                                 @Override
                                 public ObservableSource<String> call() throws Exception {
                                     return Observable.just(OkhttpClientManager.getInstance(BodyVitalDelegate.APP_NAME,BodyVitalDelegate.VERSION_CODE).postRequest("https://healthlog.example/service/delete_measurement_log", finalJsonObject.toString()));
                                 }
                             }
            ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnDispose(new Action() {
                @Override
                public void run() throws Exception {
                    // A delete cancelled by onStop takes its progress dialog with it.
                    dialog.dismiss();
                }
            }).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so that onStop can cancel this request; a later swipe replaces it.
                    disposable = d;
                }

                @Override
                public void onNext(String value) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.getString("result").equals("SUCCESS")) {
                            // The local row is deleted by id, and then the list entry at the
                            // position captured at swipe time is removed.
                            db.deleteParameter(id);

                            arrayList.remove(pos);
                            // The whole list is rebound, which also clears the swiped row's state.
                            adapter.notifyDataSetChanged();

                            if (arrayList.size() == 0) {
                                empty_msg.setVisibility(View.VISIBLE);
                                empty_msg_img.setVisibility(View.VISIBLE);
                            }
                            dialog.dismiss();
                        } else {
                            // The server's error_reason is shown when present, and otherwise a
                            // generic message; the row stays in the list.
                            HelperFunctions.displayDialog(getActivity(), jsonObject.optString("error_reason", getString(R.string.error_something_went_wrong)));
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or has no "result" key lands here and leaves
                        // the row in place.
                        HelperFunctions.displayDialog(getActivity(), getString(R.string.error_something_went_wrong));
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Network or request failures show the generic message and leave the row in
                    // place.
                    HelperFunctions.displayDialog(getActivity(), getString(R.string.error_something_went_wrong));
                    dialog.dismiss();
                }

                @Override
                public void onComplete() {

                }
            });
            // The swiped row comes back while the server decides; SUCCESS removes it from the list.
            notifyItemChanged(pos);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Cached row views, looked up once per holder so binding does not search the layout
             * again.
             */
            TextView measurement;
            TextView date;

            public MyViewHolder(View itemView) {
                super(itemView);
                measurement = itemView.findViewById(R.id.item_parameter_name);
                date = itemView.findViewById(R.id.item_paramter_date);
            }

        }
    }

    /**
     * Formats milliseconds as dd-MM-yyyy in the default time zone, the same output as
     * getDateinString.
     */
    private String dateToString(long timeInMilliseconds) {
        java.util.Date date = new java.util.Date(timeInMilliseconds);
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        return formatter.format(date);
    }


    /**
     * Converts the typed value to the first unit when the second is selected, and posts it with
     * the parameter name, date and unit. On SUCCESS it stores the same values locally and rebuilds
     * this fragment's view so the list reloads.
     */
    public void storeData(String bp_measurement) {
        JSONObject jsonObject = new JSONObject();
        // The second unit is selected: convert the value back to the first unit
        if (spinner.getSelectedItemPosition() == 1) {
            if (parameter_string.equals("Temperature")) {
                // Fahrenheit becomes (F − 32) × 0.56, so 98.6 gives 66.6 × 0.56 ≈ 37.3. A value
                // that is not a number throws NumberFormatException here.
                float fahrenheit = Float.valueOf(bp_measurement);
                bp_measurement = String.valueOf((fahrenheit - 32) * Float.parseFloat("0.56"));
            } else {
                // Other parameters divide by the factor. Single-unit parameters never reach this
                // line, because their spinner stays at position 0.
                bp_measurement = String.valueOf(Float.valueOf(bp_measurement) / parameter_multiplier);
            }
        }
        // The reading is always labelled with the first unit, because conversion has already
        // happened above.
        final JSONObject finalJsonObject = makeJsonObject(parameter_string, millis, parameter_units.get(0), bp_measurement);
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Logging Parameter", true);
        // Copied to a final local so the anonymous observer can read the converted value.
        final String finalBp_measurement = bp_measurement;
        Observable.defer(new Callable<ObservableSource<String>>() {
                             @Override
                             public ObservableSource<String> call() throws Exception {
                                 return Observable.just(OkhttpClientManager.getInstance(BodyVitalDelegate.APP_NAME,BodyVitalDelegate.VERSION_CODE).postRequest("https://healthlog.example/service/add_measurements", finalJsonObject.toString()));
                             }
                         }
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    if (jsonObject.getString("result").equals("SUCCESS")) {
                        // Written locally only after the server accepts it, with the same values
                        // that were sent.
                        TasksDataSource.addParameter(db, parameter_string, millis, parameter_units.get(0), finalBp_measurement);
                        dialog.dismiss();
                        ShowAllMeasurementData showAllData = new ShowAllMeasurementData();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // Detaching and re-attaching the same fragment in one transaction rebuilds
                        // its view, so onCreateView reloads readings, including the new one, from
                        // the store. commitAllowingStateLoss lets the commit run even after the
                        // state has been saved.
                        fragmentTransaction.detach(ShowAllMeasurementData.this).attach(ShowAllMeasurementData.this);
                        fragmentTransaction.commitAllowingStateLoss();

                    } else {
                        HelperFunctions.displayDialog(getActivity(), jsonObject.optString("error_reason", getString(R.string.error_something_went_wrong)));
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    HelperFunctions.displayDialog(getActivity(), getString(R.string.error_something_went_wrong));
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                HelperFunctions.displayDialog(getActivity(), getString(R.string.error_something_went_wrong));
                dialog.dismiss();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Enables left and right swipes on the list with dragging disabled (drag flags 0); a swipe on
     * any row starts its deletion.
     */
    public void initswipe() {
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows can never be reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The holder's current adapter position is used, so the row swiped is the one
                // removed, even after earlier changes to the list.
                adapter.removeItem(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(parameter_data);
    }


    /**
     * Builds the body for a new reading. The date goes both as dd-MM-yyyy text in creation_date
     * and as raw milliseconds in creation_time, and creation_time is the key removeItem later
     * sends to identify the reading.
     */
    private JSONObject makeJsonObject(String parameter, long timeInMillis, String unit, String measurement) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", MyPrefs.getString(getActivity(), "phone_id", ""));
            jsonObject.put("parameter_name", parameter);
            jsonObject.put("parameter_value", measurement);
            jsonObject.put("creation_date", getDateinString(timeInMillis));
            jsonObject.put("parameter_unit", unit);
            jsonObject.put("creation_time", timeInMillis);
        } catch (Exception e) {
            // A failed put is only logged, and whatever was filled in so far is still returned and
            // sent.
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Gives the dd-MM-yyyy text used for the dialog's date label and for creation_date.
     */
    private String getDateinString(long timeInMilliseconds) {
        java.util.Date date = new Date(timeInMilliseconds);
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        return formatter.format(date);
    }

    /**
     * Parses dd-MM-yyyy to midnight of that day in the default time zone. When parsing fails it
     * logs the error and returns 0, which then becomes the reading's time.
     */
    private long getTime(String dateinString) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = formatter.parse(dateinString);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
