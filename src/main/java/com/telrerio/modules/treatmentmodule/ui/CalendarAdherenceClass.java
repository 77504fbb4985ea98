/*
 * Builds a medication adherence calendar. From a dosage JSON it generates the expected dose
 * schedule: addTasks uses getDate and getOtherIncrement, and Visualize and makeJsonObject add
 * entries to jsonObjects. It then overlays statuses from the server records in jsonArray, matched
 * by normalized due time and medicine name, and groups the entries by day. Each day is coloured in
 * a Caldroid calendar and becomes one group of an expandable list. Construction shows a progress
 * dialog that only VisualiseTakenMissedStatus dismisses, so that method must be called next;
 * tapping a date afterwards expands and scrolls to that day's group.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarAdherenceClass {
    Activity mActivity;
    /**
     * Server-side records; each must carry due_date_and_time, medicine_name and activity_type
     * strings, and is read only to copy activity_type onto a generated dose.
     */
    JSONArray jsonArray;
    CaldroidFragment mCaldroidFragment;
    ProgressDialog progressDialog;
    /**
     * Assigned only by getScrollPos, when a date is selected in the calendar.
     */
    ExpandableListAdapter expandableListAdapter;
    /**
     * One object per day, shaped {date, tasks}, oldest first; index i matches dates at i and group
     * i of the list adapter.
     */
    JSONArray dateTasksArray;
    ArrayList<Date> dates;
    SimpleDateFormat sdf;
    SimpleDateFormat sdf1;
    ExpandableListView mExpandableListView;
    /**
     * Generated dose entries built by makeJsonObject; filled by addTasks and consumed by
     * VisualiseTakenMissedStatus.
     */
    ArrayList<JSONObject> jsonObjects;
    /**
     * JSON array text whose first element drives the schedule through its dur, other, start_date,
     * regimen, dose and medicine_name keys, and also m, e and a.
     */
    String mTreatmentDosage;
    /**
     * Created only when at least one day was built; onStop checks it for null.
     */
    MyTreatmentExpandableListAdapter adapter;

    public CalendarAdherenceClass(Activity activity, CaldroidFragment caldroidFragment, ExpandableListView expandableListView, JSONArray jsonArray, String mTreatmentDosage) {
        mActivity = activity;
        this.jsonArray = jsonArray;
        mCaldroidFragment = caldroidFragment;
        // The dialog appears at construction, and only VisualiseTakenMissedStatus dismisses it, so
        // that method must follow construction.
        progressDialog = ProgressDialog.show(mActivity, null,
                "Fetching.Please Wait..", true);
        dateTasksArray = new JSONArray();
        dates = new ArrayList<>();
        // sdf parses start_date as yyyy-MM-dd; sdf1 writes each generated day as MM-dd-yyyy, the
        // shape later split when grouping by day.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf1 = new SimpleDateFormat("MM-dd-yyyy");
        mExpandableListView = expandableListView;
        jsonObjects = new ArrayList<>();
        this.mTreatmentDosage = mTreatmentDosage;
    }

    public void VisualiseTakenMissedStatus() {
        final SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
        // Keys are dd/MM/yyyy strings ordered by the date they parse to, not by their text; a key
        // that fails to parse compares equal, so put would merge it into whichever existing day it
        // was compared with.
        TreeMap<String, ArrayList<JSONObject>> mDateMedicineMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                try {
                    return simpledateformat.parse(o1).compareTo(simpledateformat.parse(o2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        // addTasks must run first: it fills jsonObjects, which everything below reads.
        addTasks();
            try {
                for (int i = 0; i < jsonObjects.size(); i++) {
                    // Each generated dose is compared with every server record; on a match of
                    // normalized due time and medicine name, the record's activity_type replaces
                    // the default, and if several records match, the last one in jsonArray wins.
                    // Doses with no match keep the UNLOGGED or TAKEN set by makeJsonObject.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        if (HelperFunctions.trimSecondsToZero(HelperFunctions.convertDateStringTolong(jsonObjects.get(i).getString("due_date_and_time"), 4)) ==
                                HelperFunctions.trimSecondsToZero(HelperFunctions.convertDateStringTolong(jsonArray.getJSONObject(k).getString("due_date_and_time"), 4)) &&
                                jsonObjects.get(i).getString("medicine_name").equals(jsonArray.getJSONObject(k).getString("medicine_name"))) {
                            jsonObjects.get(i).put("activity_type", jsonArray.getJSONObject(k).getString("activity_type"));
                        }
                    }
                }
                //sort on date basis
                for (int k = 0; k < jsonObjects.size(); k++) {
                    JSONObject jsonObject = jsonObjects.get(k);
                    // The first 10 characters are the MM-dd-yyyy date; reordering its parts gives
                    // the dd/MM/yyyy key, so all doses of one day share a key.
                    String[] dateParts = jsonObject.getString("due_date_and_time").substring(0, 10).split("-");
                    String date = dateParts[1] + "/" + dateParts[0] + "/" + dateParts[2];
                    if (mDateMedicineMap.containsKey(date)) {
                        ArrayList<JSONObject> dateMedicine = mDateMedicineMap.get(date);
                        dateMedicine.add(jsonObject);
                        mDateMedicineMap.put(date, dateMedicine);
                    } else {
                        ArrayList<JSONObject> dateMedicine = new ArrayList<>();
                        dateMedicine.add(jsonObject);
                        mDateMedicineMap.put(date, dateMedicine);
                    }

                }


                // Iteration follows the comparator, so days are appended oldest first and dates
                // stays parallel to dateTasksArray.
                for (String dateKey : mDateMedicineMap.keySet()) {

                    ArrayList<JSONObject> jsonObjectsList = mDateMedicineMap.get(dateKey);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray taskArray=new JSONArray();
                    for(JSONObject listobject:jsonObjectsList){
                        JSONObject taskobject=new JSONObject();
                        taskobject.put("medicine_name",listobject.getString("medicine_name"));
                        taskobject.put("dosage",listobject.getString("dosage_amount"));
                        // Skips "MM-dd-yyyy " (10 characters plus a space), leaving the time text
                        // such as "20:00".
                        taskobject.put("due_time",listobject.getString("due_date_and_time").substring(11));
                        // taken_status is the lower-cased activity type, except for UNLOGGED
                        // doses, where the dose amount is shown instead; activity types other than
                        // the three handled get no color key.
                        taskobject.put("taken_status",listobject.getString("activity_type").toLowerCase());
                        if(listobject.getString("activity_type").equals("TAKEN")) {
                            taskobject.put("color", "green");
                        }
                        else
                        if(listobject.getString("activity_type").equals("MISSED")) {
                            taskobject.put("color", "red");

                        }
                        else
                        if(listobject.getString("activity_type").equals("UNLOGGED")) {
                            taskobject.put("taken_status", listobject.getString("dosage_amount"));
                            taskobject.put("color", "blue");

                        }
                        taskArray.put(taskobject);
                    }

                    jsonObject.put("date", dateKey);
                    jsonObject.put("tasks", taskArray);


                    dateTasksArray.put(jsonObject);
                    // Parsing the key back gives a local-midnight Date, used both for calendar
                    // colouring and for finding the group when a date is selected.
                    dates.add(simpledateformat.parse(dateKey));

                }

                progressDialog.dismiss();
                if (dates.size() > 0) {
                    Date currentDate = dates.get(dates.size() - 1);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentDate);
                    cal.add(Calendar.DATE, 1);
                    currentDate = cal.getTime();
                    CaldroidListener listener = new CaldroidListener() {

                        @Override
                        public void onSelectDate(Date date, View view) {
                            scrollList(date);
                        }

                        @Override
                        public void onChangeMonth(int month, int year) {
                            String text = "month: " + month + " year: " + year;
                        }

                        void scrollList(Date today) {
                            // The group index is the index of the group whose date matches the
                            // selected date; a date without a group only collapses the list.
                            // Only its side effect is needed: it fetches expandableListAdapter.
                            getScrollPos(today);
                            int pos = -1;
                            // Matching compares dd/MM/yyyy text, so the time of day carried by the
                            // selected Date does not matter.
                            String selected = simpledateformat.format(today);
                            for (int i = 0; i < dates.size(); i++) {
                                if (simpledateformat.format(dates.get(i)).equals(selected)) {
                                    pos = i;
                                    break;
                                }
                            }
                            // All groups are collapsed first, so at most the selected day ends up
                            // expanded.
                            int len = expandableListAdapter.getGroupCount();
                            for (int i = 0; i < len; i++)
                                mExpandableListView.collapseGroup(i);
                            if (pos < 0)
                                return;
                            int nextGroupChildCount = expandableListAdapter
                                    .getChildrenCount(pos);
                            if (nextGroupChildCount != 0) {
                                mExpandableListView.expandGroup(pos);
                                // With every earlier group collapsed, group pos sits at flat
                                // position pos and its children follow, so pos plus the child
                                // count is the flat position of its last child.
                                mExpandableListView.smoothScrollToPosition(pos
                                        + nextGroupChildCount);

                            }

                        }

                        // Reads group 0 as dd/MM/yyyy text: characters 0-1 are the day, 3-4 the
                        // month, 6 onward the year; this Date constructor takes the year minus
                        // 1900 and a zero-based month, hence the adjustments. The result is whole
                        // days from that day's midnight to the selected date, truncated, so 36
                        // hours gives 1. The listener is installed only when at least one day
                        // exists, and the same run sets the adapter, so group 0 exists when a date
                        // is tapped.
                        long getScrollPos(Date today) {
                            expandableListAdapter = mExpandableListView
                                    .getExpandableListAdapter();

                            String firstDateStr = (String) expandableListAdapter.getGroup(0);
                            int year = Integer.parseInt(firstDateStr.substring(6)) - 1900;
                            int month = Integer.parseInt(firstDateStr.substring(3, 5)) - 1;
                            int date = Integer.parseInt(firstDateStr.substring(0, 2));
                            Date firstDate = new Date(year, month, date, 0, 0);
                            long diff = today.getTime() - firstDate.getTime();
                            long diff1 = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            Log.e("TAG", "***" + firstDateStr + "**" + diff1);
                            return diff1;
                        }
                    };
                    mCaldroidFragment.setCaldroidListener(listener);
                    // n walks dateTasksArray in step with dates, and only the first dose of each
                    // day picks that day's background, so a day whose first dose is green stays
                    // green even if a later one was missed. A first dose without a color key
                    // throws inside the try, leaving that day uncoloured.
                    int n = 0;
                    for (Date date : dates) {
                        try {
                            JSONObject taskobject=dateTasksArray.getJSONObject(n).getJSONArray("tasks").getJSONObject(0);
                            if (taskobject.getString("color").equals("green")) {
                                mCaldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.green_light), date);
                            }
                            else{
                                if (taskobject.getString("color").equals("red")) {
                                    mCaldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.red_light), date);
                                } else {
                                    if (taskobject.getString("color").equals("yellow")) {
                                        mCaldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.yellow), date);
                                    } else {
                                        mCaldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.caldroid_holo_blue_light), date);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        n++;
                    }
                    // Redraws the calendar so the backgrounds set above become visible.
                    mCaldroidFragment.refreshView();
                } else {

                    // Reached when no day was built; the message names the treatment stored under
                    // treatment_name, and OK only closes the dialog.
                    new AlertDialog.Builder(mActivity)
                            .setMessage("Sorry, we have no information for treatment "+MyPrefs.getString(mActivity,"treatment_name",""))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                // This count equals the size of dates, so the adapter exists exactly when the
                // calendar listener was installed.
                if (dateTasksArray.length() > 0) {
                    adapter = new MyTreatmentExpandableListAdapter(mActivity, dateTasksArray);
                    mExpandableListView.setAdapter(adapter);
                    // The first, oldest day starts expanded.
                    if (!adapter.isEmpty())
                        mExpandableListView.expandGroup(0);
                }


            } catch (Exception e) {
                // Any JSON, parsing or index failure skips the remaining steps; dismissing here
                // keeps the progress dialog from staying up.
                e.printStackTrace();
                progressDialog.dismiss();
            }

    }



    /**
     * Only the first dosage object is used. Days are generated at offsets 0, delay, 2*delay and so
     * on while below dur; dur 7 with "Alternate day/Once in two days" gives offsets 0, 2, 4 and 6.
     * A missing key or non-numeric dur is caught and logged, keeping any entries already added,
     * and a dur of 0 or less adds none.
     */
    public void addTasks() {
        try {

            JSONArray doseArray = new JSONArray(mTreatmentDosage);
            JSONObject doseobj = doseArray.getJSONObject(0);
            String dur = doseobj.getString("dur");
            int duration = Integer.parseInt(dur);
            String other = doseobj.getString("other");
            int delay = getOtherIncrement(other);
            String startdate = doseobj.getString("start_date");

            for (int i = 0; i < duration; i = i + delay) {
                startdate = getDate(doseobj.getString("start_date"), i);

                // Each offset day becomes up to three entries, depending on the regimen letters.
                Visualize(doseobj.getString("m"), doseobj.getString("e"), doseobj.getString("a"), doseobj.getString("regimen"), startdate, doseobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a yyyy-MM-dd date forward by j days, with Calendar rolling months and years over, and
     * returns it as MM-dd-yyyy; a parse failure is logged and yields an empty string.
     */
    String getDate(String date, int j) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(date));
            cal.add(Calendar.DAY_OF_YEAR, j);
            long output = cal.getTimeInMillis();
            Date nextDate = new Date(output);
            return sdf1.format(nextDate);

        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * Maps the exact, case-sensitive frequency label to the day step used by addTasks: "Once a
     * week" gives 7 and "Once a month" 30. The several-times-a-day labels and any unknown label
     * give 1, so every day is scheduled.
     */
    int getOtherIncrement(String other) {
        if (other.equals("Four times a day")) {
            return 1;
        } else if (other.equals("Five times a day")) {
            return 1;
        } else if (other.equals("Alternate day/Once in two days")) {
            return 2;
        } else if (other.equals("Once in 3 days")) {
            return 3;
        } else if (other.equals("Once a week")) {
            return 7;
        } else if (other.equals("Once a fortnight")) {
            return 14;
        } else if (other.equals("Once a month")) {
            return 30;
        } else if (other.equals("Once in 2 months")) {
            return 60;
        } else if (other.equals("Once in 3 months")) {
            return 90;
        } else if (other.equals("Once in 6 months")) {
            return 180;
        } else if (other.equals("Once a year")) {
            return 365;
        } else {
            return 1;
        }
    }

    /**
     * Regimen letters add fixed dose times: M at 8:00, A at 14:00, E at 20:00 (read as HH:mm). One date can
     * therefore yield up to three entries.
     */
    public void Visualize(String m, String e, String a, String regimen, String startdate, JSONObject doseobj) {
        // Letters are found anywhere in regimen, so their order there does not matter; entries are
        // always added in M, A, E order.
        if (regimen.contains("M")) {

            makeJsonObject(startdate, doseobj,"8:00 am");

        }
        if (regimen.contains("A")) {
            makeJsonObject(startdate, doseobj,"14:00");

        }
        if (regimen.contains("E")) {
            makeJsonObject(startdate, doseobj,"20:00");

        }
    }

    /**
     * 172800000 ms is 48 hours: a dose due 10 hours ago stays UNLOGGED, while one due 50 hours ago
     * defaults to TAKEN and green unless a server record overrides it. The add to jsonObjects is
     * the last step, so an entry that throws partway, for example on a missing dose or
     * medicine_name, is not added.
     */
    public void makeJsonObject(String startdate, JSONObject doseobj,String time) {
        try{
         JSONObject jsonObject=new JSONObject();
        jsonObject.put("due_date_and_time",startdate+" "+time);
        jsonObject.put("dosage_amount",doseobj.getString("dose"));

        if (HelperFunctions.convertDateStringTolong(startdate+" "+time, 3)+(172800000l) > System.currentTimeMillis()) {
            jsonObject.put("activity_type","UNLOGGED");
        } else {
            jsonObject.put("activity_type","TAKEN");
            jsonObject.put("color","green");
        }
        jsonObject.put("medicine_name",doseobj.getString("medicine_name"));
        jsonObjects.add(jsonObject);
        } catch (Exception e) {
        e.printStackTrace();
    }
    }
    /**
     * Forwards the stop to the list adapter; adapter is still null when no day was built or
     * VisualiseTakenMissedStatus has not run.
     */
    public void onStop(){
        if(adapter!=null)
        adapter.onStop();
    }
}
