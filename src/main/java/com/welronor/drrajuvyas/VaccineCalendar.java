/*
 * Shows a child's vaccinations on a month calendar and, below it, in an expandable list grouped by
 * date. The creator passes the schedule as a JSON string under the argument key "jsonArray", which
 * onCreate parses. onCreateView embeds a Caldroid calendar and then calls getUserActivities. That
 * method buckets the records by date in chronological order and turns each one into a list row
 * with a status and a colour. It tints each calendar day and wires day taps to expand and scroll
 * to the matching list group.
 */
package com.welronor.drrajuvyas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.Adapter.MyVaccinationListAdapter;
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

/**
 * The fields are filled in order: jsonArray in onCreate, the views and calendar in onCreateView,
 * and expandableListAdapter only when a calendar day is tapped.
 */
public class VaccineCalendar extends Fragment {
    FrameLayout mCalendarView;
    CaldroidFragment mCaldroidFragment;
    Activity mActivity;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView mExpandableListView;
    JSONArray jsonArray;
ArrayList<JSONObject> jsonObjects;
TextView img_empty;
    public VaccineCalendar() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        try {
            // If the argument is missing or is not valid JSON, the exception is only printed and
            // jsonArray keeps its previous value.
            jsonArray = new JSONArray(bundle.getString("jsonArray"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_vaccination_calendar, container, false);

        mCalendarView = (FrameLayout) fragView.findViewById(R.id.calendar_view);
        mCaldroidFragment = new CaldroidFragment();
        mActivity = getActivity();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH counts from 0 while Caldroid's MONTH argument counts from 1, so March (2)
        // is passed as 3; the calendar therefore opens on the current month.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

        // The child fragment manager nests the calendar inside this fragment, in the calendar_view
        // container.
        FragmentManager fragmentManager = getChildFragmentManager();
        mCaldroidFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.calendar_view, mCaldroidFragment);
        fragmentTransaction.commit();
        mExpandableListView = (ExpandableListView) fragView.findViewById(R.id.duration_expandable_listview);
        jsonObjects = new ArrayList<>();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Vaccines");
        // Runs after the list view and calendar exist, because it configures both.
        getUserActivities();
        return fragView;
    }

    private void getUserActivities() {
        // Shown with no cancel option; it is dismissed at the end of the try block or in its
        // catch, so an error still closes it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching", "", false);


        final JSONArray jsonArray_data = new JSONArray();

        // Filled with one parsed date per group in ascending order, index-parallel to
        // jsonArray_data. The calendar listener's index lookup and the tinting loop rely on that
        // order.
        ArrayList<java.util.Date> finalDateTreatmentHelperList = new ArrayList<java.util.Date>();

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Keys are compared as dates, not strings, so "02/01/2024" sorts before "01/02/2024". Two
        // spellings of one day, such as "05/3/2024" and "05/03/2024", compare equal and share one
        // bucket.
        TreeMap<String, ArrayList<JSONObject>> treeMap = new TreeMap<String, ArrayList<JSONObject>>(new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                try {
                    // If either key fails to parse, the comparison returns 0 and the keys count as
                    // equal.
                    return dateFormat.parse(o1).compareTo(dateFormat.parse(o2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        for (int t = 0; t < jsonArray.length(); t++) {
            try {
                JSONObject task = jsonArray.getJSONObject(t);
                // The date is expected as three dash-separated parts that match dd/MM/yyyy once
                // rejoined. A record with a missing field, or fewer than three parts, throws and
                // is skipped by the catch.
                String time = task.getString("vaccination_receiving_date");

                String ar[] = time.split("-");
                // For example, "05-3-2024" becomes the key "05/3/2024".
                String time1 = ar[0] + "/" + ar[1] + "/" + ar[2];

                if (treeMap.containsKey(time1)) {
                    treeMap.get(time1).add(task);
                } else {
                    ArrayList<JSONObject> objectArrayList = new ArrayList<JSONObject>();
                    objectArrayList.add(task);
                    treeMap.put(time1, objectArrayList);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }


        }
        try {
            // keySet iterates in comparator order, so groups and the dates list are built earliest
            // first.
            for (String out : treeMap.keySet()) {
                ArrayList<JSONObject> taskArrayList = treeMap.get(out);
                JSONArray tasksArray = new JSONArray();
                JSONObject task_main = new JSONObject();
                for (JSONObject task_in : taskArrayList) {
                    // A record missing "vaccine" or "done" is dropped from its group without
                    // affecting the other records in the group.
                    try {
                    JSONObject child = new JSONObject();
                    child.put("vaccination_name", task_in.getString("vaccine"));
                    child.put("due_time", task_in.getString("vaccination_receiving_date"));
                    // The dosage is always "1" here, whatever the record holds.
                    child.put("dosage", "1");
                    // The status is computed twice, once for the text and once inside the colour
                    // lookup. Both calls give the same answer unless the current time passes the
                    // due time between them.
                    child.put("taken_status", getStatusForVaccine(task_in.getString("done"), task_in.getString("vaccination_receiving_date")));
                    child.put("color", colorForStatus(getStatusForVaccine(task_in.getString("done"), task_in.getString("vaccination_receiving_date"))));
                    tasksArray.put(child);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                task_main.put("tasks", tasksArray);
                task_main.put("date", out);
                jsonArray_data.put(task_main);
                // Cannot fail here, because every key already parsed in the comparator or it would
                // not be distinct.
                finalDateTreatmentHelperList.add(dateFormat.parse(out));
            }
            if (finalDateTreatmentHelperList.size() > 0) {
                Date lastDate = finalDateTreatmentHelperList.get(finalDateTreatmentHelperList.size() - 1);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastDate);
                calendar.add(Calendar.DATE, 1);
                calendar.getTime();
                final CaldroidListener listener = new CaldroidListener() {

                    @Override
                    public void onSelectDate(Date date, View view) {

                        scrollList(date);
                    }

                    @Override
                    public void onChangeMonth(int month, int year) {
                        String text = "month: " + month + " year: " + year;

                    }

                    // Collapses every group, then expands the group of the selected date and
                    // scrolls past its children. For example, group 3 with 2 children scrolls to
                    // position 5.
                    void scrollList(Date date) {
                        int childItemPos = (int) getScrollPos(date);
                        int numberOfMedicine = 0;

                        int count = expandableListAdapter.getGroupCount();
                        for (int i = 0; i < count; i++) {
                            mExpandableListView.collapseGroup(i);
                        }
                        numberOfMedicine = expandableListAdapter.getChildrenCount(childItemPos);
                        if (numberOfMedicine != 0) {

                            mExpandableListView.expandGroup(childItemPos);
                            mExpandableListView.smoothScrollToPosition(childItemPos + numberOfMedicine);


                        }
                    }

                    // Index of the group whose date is the selected date (the groups follow
                    // finalDateTreatmentHelperList), or -1 when no group has that date;
                    // getChildrenCount then gives 0 and nothing expands.
                    long getScrollPos(Date date)
                    {
                        expandableListAdapter = mExpandableListView.getExpandableListAdapter();

                        return finalDateTreatmentHelperList.indexOf(date);
                    }
                };

                // Setup Caldroid
                mCaldroidFragment.setCaldroidListener(listener);
                // i indexes jsonArray_data in step with finalDateTreatmentHelperList, both holding
                // one entry per date group.
                int i = 0;
                for (Date date2 : finalDateTreatmentHelperList) {
                    try {
                        // Only the first vaccine of a day picks the day's colour. If the group has
                        // no tasks, getJSONObject(0) throws and that day stays untinted.
                        JSONObject taskobj = jsonArray_data.getJSONObject(i).getJSONArray("tasks").getJSONObject(0);
                        if (taskobj.getString("color").equals("green")) {
                            mCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.green_light),
                                    date2);

                        } else if (taskobj.getString("color").equals("red")) {
                            mCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.red_light), date2);
                        } else if (taskobj.getString("color").equals("yellow")) {
                            mCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.yellow), date2);
                        } else {
                            mCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.caldroid_holo_blue_light), date2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i = i + 1;
                }
                // Needed so the background drawables set above are drawn on the calendar.
                mCaldroidFragment.refreshView();
            } else {

                // Reached when no record produced a date group, whether the input was empty or
                // every record failed to parse.
                new AlertDialog.Builder(mActivity)

                        .setMessage("Sorry, we have no information for treatment " + MyPrefs.getString(mActivity, "treatment_name", ""))

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })

                        .show();

            }
            // The adapter is attached only when there is at least one group; otherwise the list
            // keeps whatever adapter it had.
            if (jsonArray_data.length() > 0) {
                MyVaccinationListAdapter arrayAdapter = new MyVaccinationListAdapter(getActivity(), jsonArray_data);
                mExpandableListView.setAdapter(arrayAdapter);
                if (!arrayAdapter.isEmpty()) {

                    // Opens the earliest date's group by default.
                    mExpandableListView.expandGroup(0);
                }
            }
            progressDialog.dismiss();
        } catch (Exception e9) {
            e9.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Maps a status from getStatusForVaccine to a colour name. TAKEN gives green, MISSED gives
     * red, and anything else, including PENDING, gives blue.
     */
    private String colorForStatus(String taken_status) {
        if (taken_status.equals("TAKEN")) {
            return "green";
        } else if (taken_status.equals("MISSED")) {
            return "red";
        } else {
            return "blue";
        }
    }

    /**
     * Decides the status of one vaccine from its done flag and due date. "true" gives TAKEN
     * regardless of date. "false" with a due time already past gives MISSED. Any other
     * combination, including a done value other than "true" or "false", gives PENDING.
     */
    private String getStatusForVaccine(String taken, String vaccination_receiving_date) {

        String slots[] = vaccination_receiving_date.split("-");
        String month = slots[1];
        // Pads a one-digit month before conversion, so "05-3-2024" becomes "05-03-2024".
        if (month.length() < 2) {
            month = "0" + month;
        }
        String forStaticTime = slots[0] + "-" + month + "-" + slots[2];

        // Converted with HelperFunctions format 9 and compared to the current time only when taken
        // is "false".
        long newslots = HelperFunctions.convertDateStringTolong(forStaticTime, 9);
        if (taken.equals("true")) {
            return "TAKEN";
        } else if (taken.equals("false") && newslots < System.currentTimeMillis()) {
            return "MISSED";
        } else {
            return "PENDING";
        }
    }
}
