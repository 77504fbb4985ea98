/*
 * Charts the stored history of one body measurement, picked by the fragment's "parameter"
 * argument, and logs new values for it. onCreateView stores default reference ranges in
 * preferences, reads the saved tasks from TasksDataSource, sorts them, builds parallel value and
 * date-label lists and plots them with optional limit lines. Where a second unit exists, the
 * switch replots a converted copy of the same points. The log card opens a dialog whose Save
 * button checks input and calls storeData. storeData converts the value back to the first unit,
 * posts it on an io thread, and on success saves it locally and opens ShowAllMeasurementData.
 */
package com.welronor.body_vital_module;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.welronor.body_vital_module.database.ParameterTask;
import com.welronor.body_vital_module.database.TasksDataSource;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no constructor state. Every field below is filled in onCreateView, in the log dialog or in
 * storeData, and the listeners created in onCreateView read the same fields later. So the
 * per-parameter setup in the big switch must finish before any click handler can run.
 */
public class ParameterFragment extends Fragment {
    /**
     * One chart is reused by every case and every switch toggle. Each redraw swaps its data with
     * setData. Limit lines sit on the left axis and outlive setData, so they stay until a range
     * method removes them.
     */
    LineChart lineChart;
    /**
     * Loaded from assets in onCreateView before the switch runs. setGraphParameters applies it to
     * both axes, so it must be assigned before the first setGraphParameters call.
     */
    Typeface type1;
    /**
     * Unchecked means the first entry of parameter_units and checked means the second. Single-unit
     * parameters hide it and never attach a listener, so it stays unchecked for them.
     */
    SwitchCompat switchCompat;
    /**
     * First-unit series in sorted task order, with the x index equal to the position in that
     * order. Blood Pressure puts the systolic values here. The unchecked branches of the switch
     * listeners replot this same list instead of rebuilding it.
     */
    ArrayList<Entry> entries;
    /**
     * Factor from the first unit to the second, for example 2.54 for Height or 18 for the mmol/L
     * parameters. storeData divides a value entered in the second unit by it. It is 1 for
     * single-unit parameters. It is also 1 for Temperature, which storeData and
     * setMinMaxRange(float) convert with their own formula.
     */
    float parameter_multiplier = 1;
    /**
     * Time of the measurement being logged. The date picker sets it to local midnight of the
     * chosen day, or Save sets it to the current time. storeData reads it for the JSON body, and
     * onNext reads it again for the local insert.
     */
    long millis;
    Bundle bundle;
    /**
     * One Bundle is reused for both ways of opening ShowAllMeasurementData. Each use overwrites
     * its "parameter" key, so it always carries the current parameter_name.
     */
    Bundle showdataBundle;
    /**
     * X-axis date strings, one per task at the same index as the matching Entry. Both unit series
     * are built against this one list, so point i keeps its date label after a toggle.
     */
    ArrayList<String> labels;
    /**
     * Set by the matching switch case. It is then used as the preference key for the range lookup,
     * as the name sent in the JSON, as the local insert key, and to choose the dialog layout. It
     * must be assigned before setMinMaxRange runs, because that method looks its range up by this
     * name.
     */
    String parameter_name;
    /**
     * Index 0 is the unit every value is stored and sent in. Index 1, when present, is the unit
     * shown by the checked switch and offered by the dialog spinner. The order must match
     * storeData, which treats spinner position 1 as the unit to convert back from.
     */
    ArrayList<String> parameter_units;
    /**
     * Subscription of the most recent storeData request. Each onSubscribe overwrites it, so only
     * the latest request is disposed in onStop.
     */
    Disposable disposable;
    /**
     * Preference key for a JSON object that maps parameter names to "min-max" strings.
     * addReferenceRange writes it and getReferenceRange reads it.
     */
    String BODY_VITAL_REFERENCES_RANGE = "body_vitals_references";
    /**
     * Last bounds turned into limit lines. These two fields are written and read only inside the
     * three range methods. After setMinMaxForBloodPressure they end at 70 and 50, the diastolic
     * pair.
     */
    float max_capacity = 0;
    float min_capacity = 0;
    /**
     * Handle passed to TasksDataSource.addParameter after the server accepts a value. The chart
     * reads data through the static getParameter with the activity instead.
     */
    TasksDataSource db;
    /**
     * True once a date has been picked in the open log dialog. Save then keeps millis instead of
     * taking the current time.
     */
    Boolean dateset;
    /**
     * Second input field of the log dialog, made visible only for Blood Pressure and BMI. For
     * Blood Pressure it holds the diastolic value and for BMI the weight, despite its name.
     */
    EditText systolic;
    /**
     * These dialog views are found again each time the log card is clicked. storeData reads
     * spinner from its field, so it always sees the selection in the dialog opened last.
     */
    TextView date_of_measurement;
    EditText measurement;
    Spinner spinner;
    Spinner systolic_spinner;
    ImageView systolic_img;
    ImageView img_measurement;

    /**
     * Reads the arguments once. The fragment must be created with a Bundle holding a "parameter"
     * string, because onCreateView switches on it directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        db = TasksDataSource.getInstance(getActivity());
    }

    /**
     * Builds the chart for one parameter and wires the two cards. Steps are ordered: reference
     * ranges are stored first, the switch case then sets name, units, multiplier, limit lines and
     * data, and only after that are the click listeners attached that depend on those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph_measurements, container, false);
        // Must run before the switch. Most cases call setMinMaxRange, which splits the stored
        // range on "-". On a first run with empty preferences the range lookup would return "",
        // and splitting that yields no second part to parse.
        addReferenceRange();
        CardView card_show = (CardView) view.findViewById(R.id.card_show);
        // The semibold font is assigned here so that setGraphParameters, called inside every case,
        // has a typeface for the axis labels.
        type1 = Typeface.createFromAsset(getActivity().getAssets(), "opensanssemibold.ttf");
        CardView card_log = (CardView) view.findViewById(R.id.card_log);
        TextView show_data_tv = (TextView) view.findViewById(R.id.show_data_tv);
        TextView log_masurement_tv = (TextView) view.findViewById(R.id.log_masurement_tv);
        log_masurement_tv.setTypeface(type1);
        log_masurement_tv.setText("Log Measurement");
        show_data_tv.setTypeface(type1);
        show_data_tv.setText("Show All Data");
        final Calendar cal = Calendar.getInstance();
        lineChart = (LineChart) view.findViewById(R.id.linechart);
        switchCompat = (SwitchCompat) view.findViewById(R.id.switch1);
        // The switch is cleared before any listener is attached, so this call triggers no callback
        // and the chart starts in the first unit.
        switchCompat.setChecked(false);
        entries = new ArrayList<>();
        labels = new ArrayList<String>();
        showdataBundle = new Bundle();
        TextView tv_switch_on = (TextView) view.findViewById(R.id.tv_switch);
        TextView tv_switch_off = (TextView) view.findViewById(R.id.tv_switch_off);

        // Given a value before any listener can read it. Save unboxes this Boolean with !dateset,
        // which would throw NullPointerException on null.
        dateset = false;
        parameter_units = new ArrayList<String>();
        // The Weight and Height lists are read for every parameter before the switch. Only their
        // two cases use them. Their anonymous listeners capture them, which requires the locals to
        // stay unassigned after this line.
        final ArrayList<ParameterTask> weight_tasks = TasksDataSource.getParameter(getActivity(), "Weight");

        // Final because the Weight switch listener captures it. It holds the pound values at the
        // same index as entries.
        final ArrayList<Float> finalpoundlist = new ArrayList<>();
        ArrayList<ParameterTask> height_tasks = TasksDataSource.getParameter(getActivity(), "Height");
        final ArrayList<Float> finalcmlist = new ArrayList<>();
        // Selects the setup by exact string match. A null argument makes the string switch throw
        // NullPointerException. A value matching no case runs none of them, leaving parameter_name
        // null and the chart without data.
        switch (bundle.getString("parameter")) {
            // Height is stored in inches, the first unit, and the switch shows centimetres. No
            // limit lines are drawn here, and the preference ranges hold no Height key.
            case "Height": {
                tv_switch_off.setText("inches");
                tv_switch_on.setText("cms");
                parameter_name = "Height";
                parameter_units.add("inches");
                parameter_units.add("cms");
                // Inches-to-centimetre factor. storeData divides a cm entry by it before saving,
                // so 177.8 cm is stored as 177.8 / 2.54 = 70 inches.
                parameter_multiplier = Float.parseFloat("2.54");
                // The list is ordered by ParameterTask's own compareTo. Sorting has to happen
                // before the loops below, so the cm list, entries and labels all give the same
                // index to the same task.
                Collections.sort(height_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < height_tasks.size(); i++) {
                    // Inches to cm: 70 in * 2.54 = 177.8 cm. This is the list the switch plots
                    // when Height is shown in cm; built after the sort, like the labels.
                    finalcmlist.add((Float.valueOf(height_tasks.get(i).getMeasurement()) * Float.parseFloat("2.54")));
                }

                // The x index is the task's position in the sorted list, not a time value. Points
                // are therefore evenly spaced however far apart their dates are, and labels.get(i)
                // supplies the date for point i.
                for (int i = 0; i < height_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(height_tasks.get(i).getMeasurement()), i));
                }
                // Dates are formatted as dd-MM-yyyy by getDateinString, in the device's default
                // time zone.
                for (int i = 0; i < height_tasks.size(); i++) {
                    labels.add(getDateinString(height_tasks.get(i).getDate()));
                }
                // Checking builds a fresh Entry list from finalcmlist on every toggle. Unchecking
                // reuses the entries field. Both redraws use the shared labels.
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each branch calls setData and then setGraphParameters, so every toggle
                        // re-applies the axis styling and replays the one-second animation.
                        if (isChecked) {
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < finalcmlist.size(); i++) {
                                entries1.add(new Entry(finalcmlist.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Height values logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);

                            lineChart.setDescription("Height values");
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            // The inch series is replotted only when at least one height is
                            // stored. With no data, unchecking leaves whatever the chart last
                            // showed.
                            if (height_tasks.size() != 0) {
                                LineDataSet dataSet1 = new LineDataSet(entries, "Height values logged");
                                LineData lineData1 = new LineData(labels, dataSet1);
                                dataSet1.setColor(Color.WHITE);
                                lineChart.setData(lineData1);
                                lineChart.setDescription("Height values");
                                dataSet1.setHighlightEnabled(true);
                                dataSet1.setValueTextColor(Color.WHITE);
                                setGraphParameters();
                            }
                        }
                    }
                });

                // First draw, in inches, made after the listener is attached. Only the Height case
                // shrinks the point value text to 6.
                LineDataSet dataSet = new LineDataSet(entries, "Height values logged");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Height values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextSize(6f);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Weight is stored in kg, the first unit, and the checked switch shows pounds. No
            // limit lines are drawn for it.
            case "Weight": {
                parameter_units.add("kg");
                parameter_units.add("lbs");
                // Kilogram-to-pound factor. Here 70 kg plots as 154 lbs, and a 154 lbs entry is
                // stored as 154 / 2.2 = 70 kg.
                parameter_multiplier = Float.parseFloat("2.2");
                tv_switch_off.setText("kg");
                tv_switch_on.setText("lbs");

                parameter_name = "Weight";

                Collections.sort(weight_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });


                // One pass fills the three parallel lists at the same index: converted value,
                // plotted first-unit value and date label.
                for (int i = 0; i < weight_tasks.size(); i++) {
                    finalpoundlist.add(Float.valueOf(weight_tasks.get(i).getMeasurement()) * Float.parseFloat("2.2"));
                    entries.add(new Entry(Float.valueOf(weight_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(weight_tasks.get(i).getDate()));
                }
                // Same pattern as Height. A fresh pound series is built on check, and the kg
                // entries are replotted on uncheck only when weights exist.
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < finalpoundlist.size(); i++) {
                                entries1.add(new Entry(finalpoundlist.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Weight values logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            lineChart.setDescription("Weight values");
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);

                            setGraphParameters();
                        } else {
                            // Skips the redraw when no weight is stored, so an empty data set is
                            // never set from this branch.
                            if (weight_tasks.size() != 0) {
                                LineDataSet dataSet1 = new LineDataSet(entries, "Weight values logged");
                                LineData lineData1 = new LineData(labels, dataSet1);
                                lineChart.setData(lineData1);
                                lineChart.setDescription("Weight values");
                                dataSet1.setColor(Color.WHITE);
                                dataSet1.setHighlightEnabled(true);
                                dataSet1.setValueTextColor(Color.WHITE);
                                setGraphParameters();
                            }
                        }
                    }
                });
                LineDataSet dataSet = new LineDataSet(entries, "Weight values logged");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Weight values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // BMI has a single unit, so the dialog spinner only offers position 0 and storeData
            // never converts it. Its dialog takes height and weight and computes the value before
            // storing.
            case "BMI": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setVisibility(View.INVISIBLE);
                parameter_name = "BMI";
                parameter_units.add("metre");
                parameter_multiplier = 1;
                // Called after parameter_name is set, as the lookup requires. The range "18.5-25"
                // gives an upper line labelled 25.0 and a lower one labelled 18.5.
                setMinMaxRange();
                ArrayList<ParameterTask> parameterTasks = new ArrayList<>();
                parameterTasks = TasksDataSource.getParameter(getActivity(), parameter_name);
                Collections.sort(parameterTasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                // Float.parseFloat and Float.valueOf throw NumberFormatException for a stored
                // measurement that is not a number. This holds in every case's loop.
                for (int i = 0; i < parameterTasks.size(); i++) {
                    entries.add(new Entry(Float.parseFloat(parameterTasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(parameterTasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "BMI values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("BMI values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Values are stored as "systolic/diastolic", as built by the Save handler, and every
            // stored value must contain a "/". The two halves become two series that share labels.
            case "Blood Pressure": {
                parameter_name = "Blood Pressure";
                parameter_units.add("mm Hg");
                parameter_multiplier = 1;
                ArrayList<ParameterTask> bp_tasks = TasksDataSource.getParameter(getActivity(), parameter_name);
                Collections.sort(bp_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                // Adds four fixed lines without clearing the axis first. It is called only here,
                // once per view, so the lines are not duplicated.
                setMinMaxForBloodPressure();
                switchCompat.setVisibility(View.GONE);
                final String[] bp = {"mm Hg"};
                tv_switch_off.setText("mm Hg");
                tv_switch_on.setVisibility(View.INVISIBLE);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, bp);
                ArrayList<Entry> diastolic_entries = new ArrayList<>();
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                for (int i = 0; i < bp_tasks.size(); i++) {
                    // Index 0 of the split is systolic and index 1 is diastolic. A stored "120/80"
                    // plots 120 in entries and 80 in diastolic_entries at the same x index.
                    entries.add(new Entry(Float.valueOf(bp_tasks.get(i).getMeasurement().split("/")[0]), i));
                    diastolic_entries.add(new Entry(Float.valueOf(bp_tasks.get(i).getMeasurement().split("/")[1]), i));
                    labels.add(getDateinString(bp_tasks.get(i).getDate()));
                }
                // Both data sets go into one LineData over the same labels. The systolic set is
                // styled here, while the diastolic set only gets its value text colour.
                LineDataSet dataSet1 = new LineDataSet(entries, "Systolic Blood Pressure");
                LineDataSet dataSet2 = new LineDataSet(diastolic_entries, "Diastolic Blood Pressure");
                dataSet1.setColor(Color.WHITE);
                dataSet2.setValueTextColor(Color.WHITE);
                LineData lineData1 = new LineData(labels, dataSet1);
                // addDataSet appends the diastolic series, so the legend lists systolic first and
                // diastolic second.
                lineData1.addDataSet(dataSet2);
                lineChart.setData(lineData1);
                dataSet1.setColor(Color.WHITE);
                lineChart.setDescription("Blood Pressure");
                dataSet1.setHighlightEnabled(true);
                dataSet1.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Single unit, so the switch is hidden and no listener is set. The dialog spinner
            // offers only "bpm".
            case "Heart Rate": {
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("bpm");
                parameter_name = "Heart Rate";
                parameter_units.add("bpm");
                parameter_multiplier = 1;
                switchCompat.setVisibility(View.GONE);
                ArrayList<ParameterTask> heart_rate_tasks = TasksDataSource.getParameter(getActivity(),
                        "Heart Rate");
                Collections.sort(heart_rate_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < heart_rate_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(heart_rate_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(heart_rate_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Heart Rate Logged");
                LineData lineData = new LineData(labels, dataSet);
                dataSet.setColor(Color.WHITE);
                lineChart.setData(lineData);
                lineChart.setDescription("Heart Rate");
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // The checked switch shows mg/dL using the factor 18. A stored 5.5 mmol/L plots as 99,
            // and a 99 mg/dL entry is stored as 99 / 18 = 5.5.
            case "Blood Glucose": {
                tv_switch_off.setText("mmol/L");
                tv_switch_on.setText("mg/dL");
                parameter_name = "Blood Glucose";
                parameter_units.add("mmol/L");
                parameter_units.add("mg/dL");
                // The factor is parsed from a string. It matches the literal 18 used in the
                // conversion loop below, and the two must stay equal for a stored value to
                // round-trip.
                parameter_multiplier = Float.parseFloat("18");
                setMinMaxRange();
                ArrayList<ParameterTask> blood_glucose_tasks = TasksDataSource.getParameter(getActivity(),
                        "Blood Glucose");
                Collections.sort(blood_glucose_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                // Final so the switch listener can capture it. It holds mg/dL values in the same
                // order as entries.
                final ArrayList<Float> finalmgdltasks = new ArrayList<>();
                for (int i = 0; i < blood_glucose_tasks.size(); i++) {
                    finalmgdltasks.add(Float.parseFloat(blood_glucose_tasks.get(i).getMeasurement()) * Float.parseFloat("18"));
                    entries.add(new Entry(Float.valueOf(blood_glucose_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(blood_glucose_tasks.get(i).getDate()));
                }

                // Both branches rebuild LineData from the shared labels. Only the checked branch
                // makes a new Entry list.
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < finalmgdltasks.size(); i++) {
                                entries1.add(new Entry(finalmgdltasks.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Blood Glucose Logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            lineChart.setDescription("Blood Glucose values");
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            LineDataSet dataSet1 = new LineDataSet(entries, "Blood Glucose Logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            lineChart.setDescription("Blood Glucose values");
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        }
                    }
                });

                LineDataSet dataSet = new LineDataSet(entries, "Blood Glucose Logged");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                dataSet.setColor(Color.WHITE);
                lineChart.setDescription("Blood Glucose values");
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Same two units and factor as Blood Glucose. Unlike that case, its listener also
            // redraws the limit lines for each position.
            case "Blood Glucose (Fasting)": {
                tv_switch_off.setText("mmol/L");
                tv_switch_on.setText("mg/dL");
                parameter_name = "Blood Glucose (Fasting)";
                parameter_units.add("mmol/L");
                parameter_units.add("mg/dL");
                parameter_multiplier = Float.parseFloat("18");
                setMinMaxRange();
                ArrayList<ParameterTask> blood_glucose_tasks = TasksDataSource.getParameter(getActivity(),
                        "Blood Glucose (Fasting)");
                Collections.sort(blood_glucose_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                final ArrayList<Float> finalmgdlfastingtasks = new ArrayList<>();
                for (int i = 0; i < blood_glucose_tasks.size(); i++) {
                    finalmgdlfastingtasks.add(Float.parseFloat(blood_glucose_tasks.get(i).getMeasurement())
                            * Float.parseFloat("18"));
                    entries.add(new Entry(Float.valueOf(blood_glucose_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(blood_glucose_tasks.get(i).getDate()));
                }

                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each switch position draws the range in its own unit.
                        if (isChecked) {
                            // With the range "70-100", the checked position draws lines at 70 × 18
                            // = 1260 and 100 × 18 = 1800.
                            setMinMaxRange(18.0f);
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < finalmgdlfastingtasks.size(); i++) {
                                entries1.add(new Entry(finalmgdlfastingtasks.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Blood Glucose(Fasting) values");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            lineChart.setDescription("Blood Glucose (Fasting) values");
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            // Unchecking clears the mg/dL lines and redraws the stored range, 70
                            // and 100.
                            setMinMaxRange();
                            LineDataSet dataSet1 = new LineDataSet(entries, "Blood Glucose(Fasting) values");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            lineChart.setDescription("Blood Glucose (Fasting) values");
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        }
                    }
                });

                LineDataSet dataSet = new LineDataSet(entries, "Blood Glucose (Fasting) Logged");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                dataSet.setColor(Color.WHITE);
                lineChart.setDescription("Blood Glucose values");
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // The switch is made INVISIBLE here, not GONE as in the other single-unit cases, so it
            // keeps its layout space. The range "4.8-6" draws lines at 6.0 and 4.8.
            case "Hba1c": {
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("%");
                switchCompat.setVisibility(View.INVISIBLE);
                parameter_name = "Hba1c";
                parameter_units.add("%");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> hba1c_tasks = TasksDataSource.getParameter(getActivity(),
                        "Hba1c");
                Collections.sort(hba1c_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < hba1c_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(hba1c_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(hba1c_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Hba1c Logged");
                LineData lineData = new LineData(labels, dataSet);
                // Fills the area under the Hba1c line. No other case turns this on.
                dataSet.setDrawFilled(true);
                lineChart.setData(lineData);
                dataSet.setColor(Color.WHITE);
                lineChart.setDescription("Hba1c");
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Stored in g/dL, with g/L on the checked switch. The range comes from the gender
            // stored in preferences: "13-18" for male, otherwise "11.50-15".
            case "Haemoglobin": {
                tv_switch_off.setText("g/dL");
                tv_switch_on.setText("g/L");
                parameter_name = "Haemoglobin";
                parameter_units.add("g/dL");
                parameter_units.add("g/L");
                // A stored 13 g/dL plots as 130 g/L, and a 130 g/L entry is stored as 130 / 10 =
                // 13.
                parameter_multiplier = Float.parseFloat("10");
                setMinMaxRange();
                ArrayList<ParameterTask> haemoglobin_tasks = TasksDataSource.getParameter(getActivity(),
                        "Haemoglobin");
                final ArrayList<Float> final_gdl_tasks = new ArrayList<>();
                Collections.sort(haemoglobin_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < haemoglobin_tasks.size(); i++) {
                    final_gdl_tasks.add(Float.valueOf(haemoglobin_tasks.get(i).getMeasurement()) * Float.parseFloat("10"));
                    entries.add(new Entry(Float.valueOf(haemoglobin_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(haemoglobin_tasks.get(i).getDate()));
                }
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // With the male range, the checked position draws lines at 130 and
                            // 180.
                            setMinMaxRange(10.0f);
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < final_gdl_tasks.size(); i++) {
                                entries1.add(new Entry(final_gdl_tasks.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Haemoglobin values logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            lineChart.setDescription("Haemoglobin");
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setValueTextColor(Color.WHITE);
                            lineChart.animateY(1000);
                            setGraphParameters();
                        } else {

                            // The g/dL redraw runs only when haemoglobin values exist. It starts
                            // the animation directly with animateY.
                            if (haemoglobin_tasks.size() != 0) {
                                setMinMaxRange();
                                LineDataSet dataSet1 = new LineDataSet(entries, "Haemoglobin values logged");
                                LineData lineData1 = new LineData(labels, dataSet1);
                                lineChart.setData(lineData1);
                                lineChart.setDescription("Haemoglobin values");
                                dataSet1.setColor(Color.WHITE);
                                dataSet1.setValueTextColor(Color.WHITE);
                                lineChart.animateY(1000);
                            }
                        }
                    }
                });
                LineDataSet dataSet = new LineDataSet(entries, "Haemoglobin Logged");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                lineChart.setDescription("Haemoglobin values");
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;
            // mmol/L stored, mg/dL on the checked switch. The range "0-100" is drawn as stored on
            // first load.
            case "LDL Cholesterol": {
                tv_switch_off.setText("mmol/L");
                tv_switch_on.setText("mg/dL");
                parameter_name = "LDL Cholesterol";
                parameter_units.add("mmol/L");
                parameter_units.add("mg/dL");
                parameter_multiplier = Float.parseFloat("18");
                setMinMaxRange();
                ArrayList<ParameterTask> ldlcholesteroltasks = TasksDataSource.getParameter(getActivity(),
                        "LDL Cholesterol");
                Collections.sort(ldlcholesteroltasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                final ArrayList<Float> final_ldl_mgdl_task = new ArrayList<>();
                for (int i = 0; i < ldlcholesteroltasks.size(); i++) {
                    final_ldl_mgdl_task.add(Float.valueOf(ldlcholesteroltasks.get(i).getMeasurement()) * Float.parseFloat("18"));
                    entries.add(new Entry(Float.valueOf(ldlcholesteroltasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(ldlcholesteroltasks.get(i).getDate()));
                }

                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Runs on every toggle before the branch. For "0-100" it draws lines at 0
                        // and 1800. The unchecked branch then replaces them through setMinMaxRange
                        // when data exist.
                        setMinMaxRange(18.0f);
                        if (isChecked) {
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < final_ldl_mgdl_task.size(); i++) {
                                entries1.add(new Entry(final_ldl_mgdl_task.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "LDL Cholesterol logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            lineChart.setDescription("LDL cholesterol values");
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            if (ldlcholesteroltasks.size() != 0) {
                                // Clears the mg/dL lines and redraws 0 and 100 before replotting
                                // the mmol/L series.
                                setMinMaxRange();
                                LineDataSet dataSet1 = new LineDataSet(entries, "LDL Cholesterol values logged");
                                LineData lineData1 = new LineData(labels, dataSet1);
                                lineChart.setData(lineData1);
                                dataSet1.setColor(Color.WHITE);
                                lineChart.setDescription("LDL Cholesterol values");
                                dataSet1.setHighlightEnabled(true);
                                dataSet1.setValueTextColor(Color.WHITE);
                                setGraphParameters();
                            }
                        }
                    }
                });
                LineDataSet dataSet = new LineDataSet(entries, "LDL Cholesterol Logged");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                lineChart.setDescription("LDL Cholesterol values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Same pattern as LDL. The range "40-60" becomes 720 and 1080 when the switch is
            // checked.
            case "HDL Cholesterol": {
                parameter_name = "HDL Cholesterol";
                parameter_units.add("mmol/L");
                parameter_units.add("mg/dL");
                parameter_multiplier = Float.parseFloat("18");
                setMinMaxRange();
                tv_switch_off.setText("mmol/L");
                tv_switch_on.setText("mg/dL");
                ArrayList<ParameterTask> hdlcholesteroltasks = TasksDataSource.getParameter(getActivity(),
                        "HDL Cholesterol");
                Collections.sort(hdlcholesteroltasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                final ArrayList<Float> final_hdl_mgdl_task = new ArrayList<>();
                for (int i = 0; i < hdlcholesteroltasks.size(); i++) {
                    final_hdl_mgdl_task.add(Float.valueOf(hdlcholesteroltasks.get(i).getMeasurement()) * Float.parseFloat("18"));
                    entries.add(new Entry(Float.valueOf(hdlcholesteroltasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(hdlcholesteroltasks.get(i).getDate()));
                }
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Runs before the branch on every toggle, so the checked position always
                        // shows the scaled lines.
                        setMinMaxRange(18.0f);
                        if (isChecked) {
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < final_hdl_mgdl_task.size(); i++) {
                                entries1.add(new Entry(final_hdl_mgdl_task.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "HDL Cholesterol values");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            lineChart.setDescription("HDL Cholesterol");
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            if (hdlcholesteroltasks.size() != 0) {
                                setMinMaxRange();
                                LineDataSet dataSet1 = new LineDataSet(entries, "HDL Cholesterol values logged");
                                LineData lineData1 = new LineData(labels, dataSet1);
                                lineChart.setData(lineData1);
                                dataSet1.setColor(Color.WHITE);
                                lineChart.setDescription("HDL Cholesterol");
                                dataSet1.setHighlightEnabled(true);
                                dataSet1.setValueTextColor(Color.WHITE);
                                setGraphParameters();
                            }
                        }
                    }
                });

                LineDataSet dataSet = new LineDataSet(entries, "HDL Cholesterol values");
                lineChart.setDescription("Height values");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                dataSet.setColor(Color.WHITE);
                lineChart.setDescription("HDL Cholesterol");
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Uses the range "0-100", which becomes 0 and 1800 in mg/dL.
            case "Total Cholesterol": {
                parameter_name = "Total Cholesterol";
                parameter_units.add("mmol/L");
                parameter_units.add("mg/dL");
                parameter_multiplier = Float.parseFloat("18");
                setMinMaxRange();
                tv_switch_off.setText("mmol/L");
                tv_switch_on.setText("mg/dL");
                ArrayList<ParameterTask> totalcholesteroltasks = TasksDataSource.getParameter(getActivity(),
                        "Total Cholesterol");
                Collections.sort(totalcholesteroltasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                final ArrayList<Float> final_total_mgdl_task = new ArrayList<>();
                for (int i = 0; i < totalcholesteroltasks.size(); i++) {
                    final_total_mgdl_task.add(Float.valueOf(totalcholesteroltasks.get(i).getMeasurement())
                            * Float.parseFloat("18"));
                    entries.add(new Entry(Float.valueOf(totalcholesteroltasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(totalcholesteroltasks.get(i).getDate()));
                }
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // In this case the scaled lines are drawn only inside the checked
                            // branch, not before it.
                            setMinMaxRange(18.0f);
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < final_total_mgdl_task.size(); i++) {
                                entries1.add(new Entry(final_total_mgdl_task.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Total Cholesterol values");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            lineChart.setDescription("Total Cholesterol");
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            if (totalcholesteroltasks.size() != 0) {
                                setMinMaxRange();
                                LineDataSet dataSet1 = new LineDataSet(entries, "Total Cholesterol values logged");
                                LineData lineData1 = new LineData(labels, dataSet1);
                                lineChart.setData(lineData1);
                                dataSet1.setColor(Color.WHITE);
                                lineChart.setDescription("Total Cholesterol");
                                dataSet1.setHighlightEnabled(true);
                                dataSet1.setValueTextColor(Color.WHITE);
                                setGraphParameters();
                            }
                        }
                    }
                });

                LineDataSet dataSet = new LineDataSet(entries, "Total Cholesterol values");
                lineChart.setDescription("Total Cholesterol values");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                dataSet.setColor(Color.WHITE);
                lineChart.setDescription("Total Cholesterol");
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // The range "40-165" draws 165.0 and 40.0 in mmol/L, and 2970 and 720 when the switch
            // is checked.
            case "Triglycerides": {
                tv_switch_off.setText("mmol/L");
                tv_switch_on.setText("mg/dL");
                parameter_name = "Triglycerides";
                parameter_units.add("mmol/L");
                parameter_units.add("mg/dL");
                parameter_multiplier = Float.parseFloat("18");
                setMinMaxRange();
                ArrayList<ParameterTask> triglycerides_tasks = TasksDataSource.getParameter(getActivity(),
                        "Triglycerides");
                Collections.sort(triglycerides_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                final ArrayList<Float> final_tri_mgdl_task = new ArrayList<>();
                for (int i = 0; i < triglycerides_tasks.size(); i++) {
                    final_tri_mgdl_task.add(Float.valueOf(triglycerides_tasks.get(i).getMeasurement())
                            * Float.parseFloat("18"));
                    entries.add(new Entry(Float.valueOf(triglycerides_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(triglycerides_tasks.get(i).getDate()));
                }
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // For "40-165" this gives 165 × 18 = 2970 and 40 × 18 = 720.
                            setMinMaxRange(18.0f);
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < final_tri_mgdl_task.size(); i++) {
                                entries1.add(new Entry(final_tri_mgdl_task.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Triglycerides values logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            lineChart.setDescription("Triglycerides");
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            LineDataSet dataSet1 = new LineDataSet(entries, "Triglycerides values logged");
                            setMinMaxRange();
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            dataSet1.setHighlightEnabled(true);
                            lineChart.setDescription("Triglycerides");
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();

                        }
                    }
                });

                LineDataSet dataSet = new LineDataSet(entries, "Triglycerides values logged");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                dataSet.setColor(Color.WHITE);
                lineChart.setDescription("Triglycerides");
                // Set on LineData, so highlighting and value text colour apply to every data set
                // it holds.
                data.setHighlightEnabled(true);
                data.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Stored in Celsius, with Fahrenheit on the checked switch. The factor stays 1 because
            // both storeData and setMinMaxRange(float) test the name and use their own formula.
            case "Temperature": {
                parameter_name = "Temperature";
                parameter_units.add("Celcius");
                parameter_units.add("Fahrenheit");
                tv_switch_off.setText("\u00b0C");
                tv_switch_on.setText("\u00b0F");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> temperature_tasks = TasksDataSource.getParameter(getActivity(),
                        "Temperature");
                Collections.sort(temperature_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                final ArrayList<Float> final_frahrenheit_task = new ArrayList<>();
                for (int i = 0; i < temperature_tasks.size(); i++) {
                    // Fahrenheit is Celsius × 1.8 + 32, so a stored 37 plots as 98.6 when the
                    // switch is checked.
                    final_frahrenheit_task.add(Float.valueOf(temperature_tasks.get(i).getMeasurement()) *
                            Float.parseFloat("1.8") + Float.parseFloat("32"));
                    entries.add(new Entry(Float.valueOf(temperature_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(temperature_tasks.get(i).getDate()));
                }
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The 1.8 argument is not used for Temperature. The called method
                            // applies × 1.8 + 32 itself, turning "36.6-37" into 97.88 and 98.6.
                            setMinMaxRange(1.8f);
                            ArrayList<Entry> entries1 = new ArrayList<>();
                            for (int i = 0; i < final_frahrenheit_task.size(); i++) {
                                entries1.add(new Entry(final_frahrenheit_task.get(i), i));
                            }
                            LineDataSet dataSet1 = new LineDataSet(entries1, "Temperature values logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            lineChart.setDescription("Temperature");
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        } else {
                            setMinMaxRange();
                            LineDataSet dataSet1 = new LineDataSet(entries, "Temperature values logged");
                            LineData lineData1 = new LineData(labels, dataSet1);
                            lineChart.setData(lineData1);
                            dataSet1.setColor(Color.WHITE);
                            lineChart.setDescription("Temperature");
                            dataSet1.setHighlightEnabled(true);
                            dataSet1.setValueTextColor(Color.WHITE);
                            setGraphParameters();
                        }
                    }
                });

                LineDataSet dataSet = new LineDataSet(entries, "Temperature values logged");
                LineData data = new LineData(labels, dataSet);
                lineChart.setData(data);
                dataSet.setColor(Color.WHITE);
                data.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                lineChart.setDescription("Temperature");
                // Sets a fill colour without enabling the fill, so nothing is filled unless
                // drawFilled is turned on.
                dataSet.setFillColor(Color.parseColor("#40d1e1"));
                data.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Single unit. setMinMaxRange draws the stored "12-30" as lines at 30.0 and 12.0.
            case "Respiratory Rate": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("breaths/min");
                parameter_name = "Respiratory Rate";
                setMinMaxRange();
                parameter_units.add("breaths/min");
                parameter_multiplier = 1;
                ArrayList<ParameterTask> respiratory_rate_tasks = new ArrayList<>();
                respiratory_rate_tasks = TasksDataSource.getParameter(getActivity(),
                        "Respiratory Rate");
                Collections.sort(respiratory_rate_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < respiratory_rate_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(respiratory_rate_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(respiratory_rate_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Respiratory Rate values logged");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Respiratory values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;
            // Single unit with no reference range stored, so no limit lines are drawn.
            case "WBCs": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("10^9/L");
                parameter_name = "WBCs";
                parameter_units.add("10^9/L");
                parameter_multiplier = 1;
                ArrayList<ParameterTask> w_b_c_tasks = TasksDataSource.getParameter(getActivity(),
                        "WBCs");
                Collections.sort(w_b_c_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < w_b_c_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(w_b_c_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(w_b_c_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "WBCs values logged");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("WBCs values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);

                setGraphParameters();
            }
            break;


            // Reuses the local name w_b_c_tasks inside its own block, which is legal because each
            // case body is a separate scope.
            case "Platelets": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("10^9/L");
                parameter_name = "Platelets";
                parameter_units.add("10^9/L");
                parameter_multiplier = 1;
                ArrayList<ParameterTask> w_b_c_tasks = TasksDataSource.getParameter(getActivity(),
                        "Platelets");
                Collections.sort(w_b_c_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < w_b_c_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(w_b_c_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(w_b_c_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Platelets values logged");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Platelets values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;

            // Single unit with no reference range stored and no range call, so the chart shows
            // only the points.
            case "RBCs": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("10^12/L");
                parameter_name = "RBCs";
                parameter_units.add("10^12/L");
                parameter_multiplier = 1;
                ArrayList<ParameterTask> r_b_c_tasks = TasksDataSource.getParameter(getActivity(),
                        "RBCs");
                Collections.sort(r_b_c_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < r_b_c_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(r_b_c_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(r_b_c_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "RBCs values logged");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("RBCs values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);

                setGraphParameters();
            }
            break;

            // Single unit, and no range call is made in this case.
            case "Blood Urea Nitrogen": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mg/dl");
                parameter_name = "Blood Urea Nitrogen";
                parameter_units.add("mg/dl");
                parameter_multiplier = 1;
                ArrayList<ParameterTask> blood_urea_nitrogen_tasks = TasksDataSource.getParameter(getActivity(),
                        "Blood Urea Nitrogen");
                Collections.sort(blood_urea_nitrogen_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < blood_urea_nitrogen_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(blood_urea_nitrogen_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(blood_urea_nitrogen_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Blood Urea values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Blood Urea values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The range follows the stored gender: "0.7-1.2" for male, otherwise "0.5-0.9".
            case "Serum Creatinine": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mg/dl");
                parameter_name = "Serum Creatinine";
                parameter_units.add("mg/dl");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> serum_creatinine_tasks = TasksDataSource.getParameter(getActivity(),
                        "Serum Creatinine");
                Collections.sort(serum_creatinine_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < serum_creatinine_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(serum_creatinine_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(serum_creatinine_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Serum Creatinine values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Serum Creatinine values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // Gender-dependent range: "3.4-7" for male, otherwise "2.4-5.7".
            case "Serum Uric Acid": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mg/dl");
                parameter_name = "Serum Uric Acid";
                parameter_units.add("mg/dl");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> serum_uric_acid_tasks = TasksDataSource.getParameter(getActivity(),
                        "Serum Uric Acid");
                Collections.sort(serum_uric_acid_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < serum_uric_acid_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(serum_uric_acid_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(serum_uric_acid_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Serum Uric Acid values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Serum Uric Acid values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;


            // Uses the range "0.3-1.0", giving lines at 1.0 and 0.3.
            case "Bilirubin": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mg/dl");
                parameter_name = "Bilirubin";
                parameter_units.add("mg/dl");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> bilirubin_tasks = TasksDataSource.getParameter(getActivity(),
                        "Bilirubin");
                Collections.sort(bilirubin_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < bilirubin_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(bilirubin_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(bilirubin_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Bilirubin values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Bilirubin values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;

            // The upper bound is 41.0 for male and 31.0 otherwise. The lower bound parses to 0 in
            // both cases.
            case "SGOT": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("Units/L");
                parameter_name = "SGOT";
                parameter_units.add("Units/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> sgot_tasks = TasksDataSource.getParameter(getActivity(),
                        "SGOT");
                Collections.sort(sgot_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });

                for (int i = 0; i < sgot_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(sgot_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(sgot_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "SGOT values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("SGOT values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // Same bounds as SGOT: 41.0 for male, otherwise 31.0, with 0 as the lower line.
            case "SGPT": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("Units/L");
                parameter_name = "SGPT";
                parameter_units.add("Units/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> sgpt_tasks = TasksDataSource.getParameter(getActivity(),
                        "SGPT");
                Collections.sort(sgpt_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < sgpt_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(sgpt_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(sgpt_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "SGPT values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("SGPT values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();
            }
            break;

            // "40-129" for male, otherwise "35-104".
            case "Alkaline Phosphate": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("Units/L");
                parameter_name = "Alkaline Phosphate";
                parameter_units.add("Units/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> aklaline_phospahate_tasks = TasksDataSource.getParameter(getActivity(),
                        "Alkaline Phosphate");
                Collections.sort(aklaline_phospahate_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < aklaline_phospahate_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(aklaline_phospahate_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(aklaline_phospahate_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Alkaline Phosphate values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Alkaline Phosphate values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The range "136-145" draws lines at 145.0 and 136.0.
            case "Sodium": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mEq/L");
                parameter_name = "Sodium";
                parameter_units.add("mEq/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> sodium_tasks = TasksDataSource.getParameter(getActivity(),
                        "Sodium");
                Collections.sort(sodium_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < sodium_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(sodium_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(sodium_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Sodium values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Sodium values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The range "3.5-5.1" draws lines at 5.1 and 3.5.
            case "Potassium": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mEq/L");
                parameter_name = "Potassium";
                parameter_units.add("mEq/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> potassium_tasks = TasksDataSource.getParameter(getActivity(),
                        "Potassium");
                Collections.sort(potassium_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < potassium_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(potassium_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(potassium_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Potassium values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Potassium values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The range "8.4-10.2" draws lines at 10.2 and 8.4.
            case "Calcium": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mEq/L");
                parameter_name = "Calcium";
                parameter_units.add("mEq/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> calcium_tasks = TasksDataSource.getParameter(getActivity(),
                        "Calcium");
                Collections.sort(calcium_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < calcium_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(calcium_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(calcium_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Calcium values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Calcium values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The range "98-107" draws lines at 107.0 and 98.0.
            case "Chloride": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mEq/L");
                parameter_name = "Chloride";
                parameter_units.add("mEq/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> chloride_tasks = TasksDataSource.getParameter(getActivity(),
                        "Chloride");
                Collections.sort(chloride_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < chloride_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(chloride_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(chloride_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Chloride values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Chloride values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The range "2.5-4.5" draws lines at 4.5 and 2.5.
            case "Phosphorus": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("mEq/L");
                parameter_name = "Phosphorus";
                parameter_units.add("mEq/L");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> phosphorus_tasks = TasksDataSource.getParameter(getActivity(),
                        "Phosphorus");
                Collections.sort(phosphorus_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < phosphorus_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(phosphorus_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(phosphorus_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Phosphorus values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Phosphorus values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The range "30-100" draws lines at 100.0 and 30.0.
            case "Vitamin D3": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("ng/ml");
                parameter_name = "Vitamin D3";
                parameter_units.add("ng/ml");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> vitamin_d3_tasks = TasksDataSource.getParameter(getActivity(),
                        "Vitamin D3");
                Collections.sort(vitamin_d3_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < vitamin_d3_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(vitamin_d3_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(vitamin_d3_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Vitamin D3 values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Vitamin D3 values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;

            // The last case. The range "211-911" draws lines at 911.0 and 211.0.
            case "Vitamin B12": {
                switchCompat.setVisibility(View.GONE);
                tv_switch_on.setVisibility(View.INVISIBLE);
                tv_switch_off.setText("pg/ml");
                parameter_name = "Vitamin B12";
                parameter_units.add("pg/ml");
                parameter_multiplier = 1;
                setMinMaxRange();
                ArrayList<ParameterTask> vitamin_b12_tasks = TasksDataSource.getParameter(getActivity(),
                        "Vitamin B12");
                Collections.sort(vitamin_b12_tasks, new Comparator<ParameterTask>() {
                    @Override
                    public int compare(ParameterTask o1, ParameterTask o2) {
                        return o1.compareTo(o2);
                    }
                });
                for (int i = 0; i < vitamin_b12_tasks.size(); i++) {
                    entries.add(new Entry(Float.valueOf(vitamin_b12_tasks.get(i).getMeasurement()), i));
                    labels.add(getDateinString(vitamin_b12_tasks.get(i).getDate()));
                }
                LineDataSet dataSet = new LineDataSet(entries, "Vitamin B12 values");
                LineData lineData = new LineData(labels, dataSet);
                lineChart.setData(lineData);
                lineChart.setDescription("Vitamin B12 values");
                dataSet.setColor(Color.WHITE);
                dataSet.setHighlightEnabled(true);
                dataSet.setValueTextColor(Color.WHITE);
                setGraphParameters();

            }
            break;
        }


        // Opens the full list for the current parameter in R.id.placeholder. Adding to the back
        // stack lets Back return here, and onCreateView then rebuilds the chart from fresh lists.
        card_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShowAllMeasurementData showAllMeasurementData = new ShowAllMeasurementData();

                FragmentManager manager = getFragmentManager();
                // If the switch was checked, this change fires its listener, which plots the first
                // unit again before the fragment is replaced.
                switchCompat.setChecked(false);
                showdataBundle.putString("parameter", parameter_name);
                showAllMeasurementData.setArguments(showdataBundle);
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                // The tag "ShowAllMeasurementData" is the same one storeData uses after a
                // successful save.
                fragmentTransaction.replace(R.id.placeholder, showAllMeasurementData, "ShowAllMeasurementData");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Each click inflates a new dialog view and rebinds the dialog fields. Earlier dialogs no
        // longer feed storeData.
        card_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog layout is inflated with no parent, so its views exist only inside the
                // AlertDialog built below.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialog_bp = inflater.inflate(R.layout.log_new_parameter_dialog, null, false);
                measurement = (EditText) dialog_bp.findViewById(R.id.bp_count);
                spinner = (Spinner) dialog_bp.findViewById(R.id.unit);
                systolic_spinner = (Spinner) dialog_bp.findViewById(R.id.spinner_systolic);
                date_of_measurement = (TextView) dialog_bp.findViewById(R.id.bp_date);
                img_measurement = (ImageView) dialog_bp.findViewById(R.id.image_measurement);
                // Shows today's date as a default. If no date is picked, Save stamps the
                // measurement with the time of the click instead.
                date_of_measurement.setText(getDateinString(System.currentTimeMillis()));
                // Clears a choice left over from an earlier dialog, so a date is reused only when
                // picked in this one.
                dateset = false;
                systolic = (EditText) dialog_bp.findViewById(R.id.systolic_pressure);
                systolic_img = (ImageView) dialog_bp.findViewById(R.id.systolic_img);
                date_of_measurement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dateset turns true only once a date is chosen, and is cleared each time
                        // the log dialog opens. Until then, Save takes the current time.
                        // The picker always opens on the day the view was created (cal), not on a
                        // date chosen earlier.
                        final DatePickerDialog dialog_date = new DatePickerDialog(getActivity(),
                                R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // DatePicker months start at 0, hence month + 1. No zero padding
                                // is added: day 5 of month index 2 gives "5-3-" plus the year,
                                // which getTime's "dd-MM-yyyy" pattern still parses.
                                String datestring = String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year);
                                date_of_measurement.setText(datestring);
                                date_of_measurement.setTextColor(Color.BLACK);
                                try {
                                    // getTime returns local midnight of that day. If parsing
                                    // failed it would return 0, and dateset would still be set.
                                    millis = getTime(datestring);
                                    dateset = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH));


                        dialog_date.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                // Cancelling the picker only clears focus from the value field.
                                // dateset is left as it was.
                                measurement.clearFocus();
                                dialog.dismiss();
                            }
                        });
                        // Days after today cannot be selected.
                        dialog_date.getDatePicker().setMaxDate(System.currentTimeMillis());
                        dialog_date.show();
                    }
                });

                // The hint defaults to the parameter name. The two-field parameters replace it
                // just below.
                measurement.setHint(parameter_name);
                // Blood Pressure and BMI take two numbers. The second field and its unit spinner
                // are shown only for them.
                if (parameter_name.equals("Blood Pressure") || parameter_name.equals("BMI")) {
                    systolic.setVisibility(View.VISIBLE);
                    systolic_spinner.setVisibility(View.VISIBLE);
                    ArrayList<String> units = new ArrayList<>();
                    systolic_img.setVisibility(View.VISIBLE);
                    if (parameter_name.equals("Blood Pressure")) {
                        measurement.setHint("Systolic Presure");
                        systolic.setHint("Diastolic Pressure");
                        units.add("mm Hg");
                    } else {
                        measurement.setHint("Height");
                        systolic.setHint("Weight");
                        units.add("kg");
                    }
                    // spinner for dialog
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, units);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    systolic_spinner.setAdapter(spinnerArrayAdapter);


                }
                // The same image is set for every parameter.
                img_measurement.setImageResource(R.drawable.scaleheight);
                // The spinner lists parameter_units in order. Its position is what storeData uses
                // to decide whether to convert back to index 0.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, parameter_units);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(spinnerArrayAdapter);
                // Save is given a null listener here and a real one in onShow. An AlertDialog
                // button listener closes the dialog after every click, while a listener set on the
                // Button itself lets it stay open when input is rejected.
                final AlertDialog builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Add New Measurement")
                        .setView(dialog_bp)
                        .setPositiveButton("Save", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                // getButton returns the button only once the dialog has been shown, which is why
                // the handler is attached in onShow.
                builder.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {

                        // Replaces the button's click handling. Only the dialog.dismiss() calls
                        // below close the dialog on Save.
                        Button b = builder.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Without a picked date, the timestamp is taken at the moment of
                                // this click.
                                if (!dateset) {
                                    millis = System.currentTimeMillis();
                                }
                                // Only emptiness is checked. Text that is not a number reaches
                                // Float.parseFloat or Float.valueOf later, which throws
                                // NumberFormatException.
                                if (measurement.getText().toString().equals("")) {
                                    measurement.setError("Measurement can't be empty");
                                } else if (parameter_name.equals("Blood Pressure") || parameter_name.equals("BMI")) {
                                    // The second field is required only for the two-field
                                    // parameters. Other parameters go straight to the last branch.
                                    if (systolic.getText().toString().equals("")) {
                                        systolic.setError("Measurement can't be empty");
                                    } else {

                                        String bp_measurement;
                                        // The first field holds height and the second weight. The
                                        // result is stored with spinner position 0, the only BMI
                                        // unit, so it is not converted.
                                        if (parameter_name.equals("BMI")) {
                                            float height = Float.parseFloat(measurement.getText().toString());
                                            float weight = Float.parseFloat(systolic.getText().toString());
                                            // A height of 1.75 and a weight of 70 give 70 / 3.0625
                                            // ≈ 22.86, stored as the float's string form.
                                            float bmi = weight / (height * height);
                                            bp_measurement = String.valueOf(bmi);
                                        } else {
                                            String diastolic = systolic.getText().toString();
                                            String systolic1 = measurement.getText().toString();
                                            // Systolic comes first, from the field named
                                            // measurement, so the stored "120/80" splits back into
                                            // the series in the same order.
                                            bp_measurement = systolic1 + "/" + diastolic;
                                        }
                                        // The dialog closes only after storeData has started the
                                        // request. The server response arrives later, behind the
                                        // progress dialog.
                                        storeData(bp_measurement);
                                        dialog.dismiss();

                                    }

                                } else {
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
        return view;
    }

    /**
     * Called only from Save, after spinner, parameter_name, parameter_units and millis are set. It
     * turns a second-unit value back into the first unit, posts it, and on a SUCCESS reply adds it
     * to the local store and opens the full list.
     */
    public void storeData(String bp_measurement) {

        JSONObject bmi_json_object = new JSONObject();
        // Starts as the text or computed value from the dialog. It is replaced only when spinner
        // position 1 was chosen.
        String storing_measurement = bp_measurement;
        // Values entered in the second unit are converted back to the first unit before storing
        if (spinner.getSelectedItemPosition() == 1) {
            if (parameter_name.equals("Temperature")) {
                // Fahrenheit back to Celsius. For example, 98.6 gives (98.6 − 32) × 0.56 ≈ 37.3.
                storing_measurement = String.valueOf((Float.valueOf(storing_measurement) - 32.0f) * Float
                        .parseFloat("0.56"));

            } else {
                // Divides by the case's factor: 99 mg/dL / 18 = 5.5 mmol/L, or 177.8 cm / 2.54 =
                // 70 inches.
                storing_measurement = String.valueOf(Float.valueOf(storing_measurement) / parameter_multiplier);
            }
        }
        // The unit sent is always index 0, because the value has already been converted to it.
        final JSONObject finalJsonObject = makeJsonObject(parameter_name, millis, parameter_units.get(0), storing_measurement);
        // Shown until one of the callbacks below closes it. Each result path dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Logging Parameter", true);

        // Copied into a final local so the anonymous Observer can capture it for the local insert.
        String finalBp_measurement = storing_measurement;
        // defer holds off the postRequest call until subscription. With
        // subscribeOn(Schedulers.io()) it therefore runs on an io thread, not on the thread
        // calling storeData. A bare just() would evaluate the request at once. observeOn moves the
        // reply to the main thread, so the callbacks can touch dialogs and fragments.
        Observable.defer(() -> Observable.just(OkhttpClientManager.getInstance(BodyVitalDelegate.APP_NAME, BodyVitalDelegate.VERSION_CODE)
                .postRequest("https://vitals-api.example/app/add_measurements", finalJsonObject.toString())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onStop can cancel delivery if the fragment stops before the
                        // reply arrives.
                        disposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        // A reply that is not a JSON object, or that has no "result" key, throws
                        // JSONException and falls to the catch below.
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only the exact string "SUCCESS" counts. Any other result shows the
                            // server's reason.
                            if (jsonObject.getString("result").equals("SUCCESS")) {
                                // The local copy is written only after the server accepts the
                                // value. It uses the converted value and the same millis that went
                                // into the JSON.
                                TasksDataSource.addParameter(db, parameter_name, millis, parameter_units.get(0), finalBp_measurement);
                                dialog.dismiss();
                                {
                                    // Same navigation as the show-all card, but the switch is not
                                    // reset first.
                                    ShowAllMeasurementData showAllMeasurementData = new ShowAllMeasurementData();

                                    FragmentManager manager = getFragmentManager();
                                    showdataBundle.putString("parameter", parameter_name);
                                    showAllMeasurementData.setArguments(showdataBundle);
                                    FragmentTransaction fragmentTransaction = manager.beginTransaction();

                                    fragmentTransaction.replace(R.id.placeholder, showAllMeasurementData, "ShowAllMeasurementData");
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();

                                }
                            } else {
                                // optString falls back to the generic message when the reply has
                                // no error_reason.
                                HelperFunctions.displayDialog(getActivity(), jsonObject.optString("error_reason", getString(R.string.error_something_went_wrong)));
                                dialog.dismiss();
                            }

                        } catch (JSONException e) {
                            HelperFunctions.displayDialog(getActivity(), getString(R.string.error_something_went_wrong));
                            // The progress dialog is closed on this path too.
                            dialog.dismiss();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        HelperFunctions.displayDialog(getActivity(), getString(R.string.error_something_went_wrong));
                        // A failed request also closes the progress dialog.
                        dialog.dismiss();
                    }

                    // Nothing to do here. just() emits one reply, which onNext has already
                    // handled.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Stores the default reference ranges once, keyed by parameter name
    private void addReferenceRange() {
        // Filled only on a first run. Each value is a "min-max" string keyed by parameter name.
        JSONObject jsonObject = new JSONObject();
        // Once any value is stored, this returns at once. A later change to the stored gender does
        // not update the ranges.
        if (!MyPrefs.getString(getActivity(), BODY_VITAL_REFERENCES_RANGE, "").equals("")) {
            return;
        }
        try {
            // Any stored gender other than "male" in any case (the user module stores "Male"),
            // including an unset one, selects the second range of each pair.
            boolean isMale = MyPrefs.getString(getActivity(), "pref_gender", "").equalsIgnoreCase("male");
            // Every value must contain exactly one "-" between two numbers, because the readers
            // split on "-" and parse parts 0 and 1. A negative bound or a second "-" would break
            // that split.
            jsonObject.put("Hba1c", "4.8" + "-" + "6");
            jsonObject.put("LDL Cholesterol", "0" + "-" + "100");
            jsonObject.put("HDL Cholesterol", "40" + "-" + "60");
            jsonObject.put("Total Cholesterol", "0" + "-" + "100");
            jsonObject.put("Triglycerides", "40" + "-" + "165");
            // Reads the gender preference again with the same test as isMale, so it picks the same
            // side.
            jsonObject.put("Haemoglobin", MyPrefs.getString(getActivity(), "pref_gender", "").equalsIgnoreCase("male") ? "13" + "-" + "18" : "11.50" + "-" + "15");
            jsonObject.put("Blood Glucose (Fasting)", "70" + "-" + "100");
            jsonObject.put("Blood Glucose", "80" + "-" + "170");
            jsonObject.put("Respiratory Rate", "12" + "-" + "30");
            jsonObject.put("Heart Rate", "60" + "-" + "100");
            jsonObject.put("Temperature", "36.6" + "-" + "37");
            jsonObject.put("BMI", "18.5" + "-" + "25");
            // "0." parses as 0, so the female SGOT range starts at 0 like the male one.
            jsonObject.put("SGOT", isMale ? "0" + "-" + "41.0" : "0." + "-" + "31.0");
            jsonObject.put("SGPT", isMale ? "0" + "-" + "41.0" : "0" + "-" + "31.0");
            jsonObject.put("Alkaline Phosphate", isMale ? ("40" + "-" + "129") : ("35" + "-" + "104"));
            jsonObject.put("Bilirubin", "0.3" + "-" + "1.0");
            jsonObject.put("Blood Urea Nitrogen", "6" + "-" + "20.0");
            jsonObject.put("Serum Creatinine", isMale ? ("0.7" + "-" + "1.2") : ("0.5" + "-" + "0.9"));
            jsonObject.put("Serum Uric Acid", isMale ? ("3.4" + "-" + "7") : ("2.4" + "-" + "5.7"));
            jsonObject.put("Sodium", "136" + "-" + "145");
            jsonObject.put("Potassium", "3.5" + "-" + "5.1");
            jsonObject.put("Calcium", "8.4" + "-" + "10.2");
            jsonObject.put("Chloride", "98" + "-" + "107");
            jsonObject.put("Phosphorus", "2.5" + "-" + "4.5");
            jsonObject.put("Vitamin D3", "30" + "-" + "100");
            jsonObject.put("Vitamin B12", "211" + "-" + "911");
            // No shown case calls setMinMaxRange for Platelets, so this entry is stored but not
            // drawn here.
            jsonObject.put("Platelets", "150000" + "-" + "450000");
            String object = jsonObject.toString();
            // Written as one JSON string. getReferenceRange parses the whole object again on every
            // lookup.
            MyPrefs.putString(getActivity(), BODY_VITAL_REFERENCES_RANGE, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "min-max" string for one parameter, or "" when the preference is empty or has no
     * key for it. Both cases throw inside the try and are printed.
     */
    private String getReferenceRange(String parameter) {
        try {
            JSONObject jsonObject = new JSONObject(MyPrefs.getString(getActivity(), BODY_VITAL_REFERENCES_RANGE, ""));
            // getString throws for a missing key, which the catch turns into the empty-string
            // result.
            return jsonObject.getString(parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers split this result directly, so an empty return has no second part to parse.
        return "";
    }

    /**
     * Draws the stored range in the first unit. It clears the left axis first, so repeated toggles
     * replace the lines instead of stacking them.
     */
    private void setMinMaxRange() {
        String reference_range = getReferenceRange(parameter_name);
        // Also removes lines drawn by the scaled variant. That is how the unchecked branches undo
        // the mg/dL or g/L lines.
        lineChart.getAxisLeft().removeAllLimitLines();
        // Part 1 is the upper bound and part 0 the lower. "40-165" gives 165.0 and 40.0.
        max_capacity = Float.parseFloat(reference_range.split("-")[1]);
        min_capacity = Float.parseFloat(reference_range.split("-")[0]);
        // The float is concatenated into the label, so an integer bound appears as "100.0".
        LimitLine upper_line = new LimitLine(max_capacity, "Higher Acceptable Range (" + max_capacity + ")");
        LimitLine lower_line = new LimitLine(min_capacity, "Lower Acceptable Range (" + min_capacity + ")");
        upper_line.setLineWidth(3f);
        lower_line.setLineWidth(3f);
        upper_line.setTextColor(Color.WHITE);
        upper_line.setLineColor(Color.RED);
        lower_line.setLineColor(Color.GREEN);
        lower_line.setTextColor(Color.WHITE);
        lower_line.setTextSize(7f);
        upper_line.setTextSize(7f);
        // Both lines are added to the left axis, the only axis left enabled by setGraphParameters.
        lineChart.getAxisLeft().addLimitLine(upper_line);
        lineChart.getAxisLeft().addLimitLine(lower_line);
    }

    /**
     * Draws two fixed pairs without reading the preferences and without clearing the axis:
     * systolic 140 and 90, then diastolic 70 and 50. It relies on being called once per view.
     */
    private void setMinMaxForBloodPressure() {
        // The systolic pair is built first. The fields are overwritten below, so only the lines
        // keep these values.
        max_capacity = 140;
        min_capacity = 90;
        LimitLine upper_line = new LimitLine(max_capacity, "Higher Acceptable Range for Systolic (" + max_capacity + ")");
        LimitLine lower_line = new LimitLine(min_capacity, "Lower Acceptable Range for Systolic (" + min_capacity + ")");
        upper_line.setLineWidth(3f);
        lower_line.setLineWidth(3f);
        upper_line.setTextColor(Color.WHITE);
        upper_line.setLineColor(Color.RED);
        lower_line.setLineColor(Color.GREEN);
        lower_line.setTextColor(Color.WHITE);
        lower_line.setTextSize(7f);
        upper_line.setTextSize(7f);
        lineChart.getAxisLeft().addLimitLine(upper_line);
        lineChart.getAxisLeft().addLimitLine(lower_line);

        // Reusing the fields leaves them at 70 and 50 after this method returns.
        max_capacity = 70;
        min_capacity = 50;
        LimitLine diastolic_upper_line = new LimitLine(max_capacity, "Higher Acceptable Range for Diastolic (" + max_capacity + ")");
        LimitLine diastolic_lower_line = new LimitLine(min_capacity, "Lower Acceptable Range for Diastolic (" + min_capacity + ")");
        diastolic_upper_line.setLineWidth(3f);
        diastolic_lower_line.setLineWidth(3f);
        diastolic_upper_line.setTextColor(Color.WHITE);
        diastolic_upper_line.setLineColor(Color.MAGENTA);
        diastolic_lower_line.setLineColor(Color.CYAN);
        diastolic_lower_line.setTextColor(Color.WHITE);
        diastolic_lower_line.setTextSize(7f);
        diastolic_upper_line.setTextSize(7f);
        lineChart.getAxisLeft().addLimitLine(diastolic_upper_line);
        lineChart.getAxisLeft().addLimitLine(diastolic_lower_line);
    }

    // Draws the reference range converted to the second unit
    private void setMinMaxRange(float multiplier) {
        // Same lookup as setMinMaxRange, and the same "min-max" format is required.
        String reference_range = getReferenceRange(parameter_name);
        lineChart.getAxisLeft().removeAllLimitLines();
        // Temperature is converted by name with × 1.8 + 32 and ignores the argument: "36.6-37"
        // becomes 97.88 and 98.6.
        if (parameter_name.equals("Temperature")) {
            max_capacity = Float.parseFloat(reference_range.split("-")[1]) * 1.8f + 32.0f;
            min_capacity = Float.parseFloat(reference_range.split("-")[0]) * 1.8f + 32.0f;
        } else {
            // A plain scale for the other parameters, such as "0-100" × 18, which gives 1800 and
            // 0.
            max_capacity = Float.parseFloat(reference_range.split("-")[1]) * multiplier;
            min_capacity = Float.parseFloat(reference_range.split("-")[0]) * multiplier;

        }
        // Labels show the converted numbers, so the checked switch reads in the second unit.
        LimitLine upper_line = new LimitLine(max_capacity, "Higher Acceptable Range (" + max_capacity + ")");
        LimitLine lower_line = new LimitLine(min_capacity, "Lower Acceptable Range (" + min_capacity + ")");
        upper_line.setLineWidth(3f);
        lower_line.setLineWidth(3f);
        upper_line.setTextColor(Color.WHITE);
        upper_line.setLineColor(Color.RED);
        lower_line.setLineColor(Color.GREEN);
        lower_line.setTextColor(Color.WHITE);
        lower_line.setTextSize(7f);
        upper_line.setTextSize(7f);
        lineChart.getAxisLeft().addLimitLine(upper_line);
        lineChart.getAxisLeft().addLimitLine(lower_line);
    }

    /**
     * Styles the axes, legend and description and starts the animation. Each case and listener
     * calls it after setData, so the style stays the same after every redraw.
     */
    public void setGraphParameters() {
        XAxis x = lineChart.getXAxis();
        x.setTextColor(Color.WHITE);
        x.setTextSize(8f);
        x.setTypeface(type1);
        x.setAxisLineColor(Color.WHITE);
        // Date labels are drawn under the plot area.
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getAxisLeft().setTextColor(Color.WHITE);
        lineChart.setDescriptionColor(Color.WHITE);
        // With the right axis off, values and every limit line are read against the left axis.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setAxisLineColor(Color.WHITE);
        lineChart.getAxisLeft().setTypeface(type1);
        lineChart.getAxisLeft().setTextSize(8f);
        lineChart.getLegend().setTextColor(Color.WHITE);
        // Replays a one-second vertical animation each time, so every unit toggle animates.
        lineChart.animateY(1000);

    }

    /**
     * Parses a day string from the date picker into epoch milliseconds at local midnight. It
     * returns 0 if parsing fails, after printing the exception.
     */
    private long getTime(String date) {
        long millis = 0;
        // The same pattern as getDateinString, so a day picked and formatted again shows the same
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date datemillis = sdf.parse(date);
            millis = datemillis.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 when the parse threw, because millis is only assigned after a successful parse.
        return millis;
    }

    /**
     * Builds the request body for one measurement. Any exception from put is printed and the
     * object is returned with the fields added so far.
     */
    private JSONObject makeJsonObject(String parameter_name, long creation_time, String
            parameter_unit, String parameter_value) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The user is identified by the "phone_id" preference, defaulting to "" when unset.
            jsonObject.put("username", MyPrefs.getString(getActivity(), "phone_id", ""));
            jsonObject.put("parameter_name", parameter_name);
            jsonObject.put("parameter_value", parameter_value);
            // Both the date text and the raw time come from the same creation_time, so they always
            // name the same day.
            jsonObject.put("creation_date", getDateinString(creation_time));
            jsonObject.put("parameter_unit", parameter_unit);
            jsonObject.put("creation_time", creation_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Formats epoch milliseconds as dd-MM-yyyy in the default time zone. It is used for chart
     * labels, the dialog's date text and the JSON date.
     */
    private String getDateinString(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(date);
    }


    /**
     * Cancels delivery for the latest request. If the reply has not arrived, its callbacks do not
     * run, so no local insert, dialog dismissal or navigation happens for it.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Null until storeData has subscribed at least once.
        if (disposable != null)
            disposable.dispose();
    }

}
