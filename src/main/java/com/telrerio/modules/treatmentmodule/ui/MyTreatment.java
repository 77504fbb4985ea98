/*
 * Shows a month calendar and an expandable per-date list of medication tasks for the treatment
 * whose name is stored in preferences. onCreateView attaches a CaldroidFragment, puts the
 * treatment name in a bundle and starts ProcessVisualisationsTask on the thread pool. The task's
 * background step groups stored tasks by date and classifies each one as taken, snoozed, pending,
 * missed or uncoloured. It writes the results into the shared dateTasksArray and dates fields and
 * saves any task it reclassifies as missed. onPostExecute then colours calendar days, makes date
 * selection scroll the list, and fills the static mDuration list; onDestroyView cancels the task
 * and onStop forwards to the list adapter.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.receiver.SnoozeSwitchButtonListener;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTreatment extends Fragment {

    CaldroidFragment caldroidFragment;
    Bundle mBundle;
    FrameLayout calendar;
    JSONArray dateTasksArray;
    /**
     * Static, so every instance shares one reference that each onCreateView replaces; the calendar
     * listener reaches the list through it.
     */
    public static ExpandableListView mDuration;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Starts with the treatment name; doInBackground then overwrites medicine_name and dose for
     * every task, so after the loop they hold the last task's values.
     */
    JSONObject mJSONObjectForEditTreatment = new JSONObject();
    MyTreatmentExpandableListAdapter adapter;



    /**
     * Tallies built up by doInBackground. Every increment of TakenCount or MissedCount also
     * increments TotalStatus, so TotalStatus equals their sum.
     */
    int TakenCount=0;
    int MissedCount=0;
    int TotalStatus=0;

    /**
     * Kept so onDestroyView can cancel the task and close its progress dialog.
     */
    ProcessVisualisationsTask mTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_treatment, container, false);
        calendar = (FrameLayout) rootView.findViewById(R.id.calendar_view);
        getActivity().getLayoutInflater();
        setHasOptionsMenu(true);
        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based while Caldroid is given a month from 1 to 12, so a
        // zero-based 2 (March) is passed as 3.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        caldroidFragment.setArguments(args);
        // Attach to this fragment's own view
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar_view, caldroidFragment);
        t.commit();


        //Duration Expandable List
        mDuration = (ExpandableListView) rootView.findViewById(R.id.duration_expandable_listview);

        mBundle = this.getArguments();
        mBundle = new Bundle();

        // A missing preference gives the literal text "null" as the name, and that is what the
        // task and the no-data alert then use.
        String tName= MyPrefs.getString(getActivity(),"treatment_name","null");
        mBundle.putString("treatment_name", tName);


        MyPrefs.getString(getActivity(), mBundle.getString("treatment_name"), null);
        try {
            mJSONObjectForEditTreatment.put("name",MyPrefs.getString(getActivity(),"treatment_name","null"));
        }catch(Exception e){
            e.printStackTrace();
        }

        Calendar.getInstance().add(Calendar.YEAR, 1);


        // The constructor resets dateTasksArray and dates, which doInBackground only appends to,
        // so a new task always starts from empty data.
        mTask = new ProcessVisualisationsTask(mBundle,getActivity());
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle);


        return rootView;
    }

    void openPdf(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/PDF";
        File file = new File(path, "demo.pdf");
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // The treatments menu item is hidden when the host is CurrentTreatments. If that item
            // is missing, findItem returns null and the exception is ignored.
            boolean isCurrent = (getActivity() instanceof CurrentTreatments);
            if (isCurrent) {
                menu.findItem(R.id.action_treatments).setVisible(false);
            }

        } catch (Exception e) {

        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the per-date task JSON off the main thread and hands it to onPostExecute through the
     * outer fields rather than through its return value.
     */
    public class ProcessVisualisationsTask extends AsyncTask<Bundle, Integer, JSONObject> {
        private Bundle bundle;
        Activity mActivity;
        ArrayList<Date> dates;
        ProgressDialog progressDialog;

        protected JSONObject doInBackground(Bundle... params) {

            // The database is used only to save tasks that the classification below turns from
            // pending into missed.
            TasksDataSource db = TasksDataSource.getInstance(getContext());

            // Dates come out in the TreeMap's key order, and dateTasksArray and dates are appended
            // in that same order. Index i of one therefore matches index i of the other, which
            // onPostExecute relies on.
            TreeMap<String, ArrayList<Task>> taskMap
                    = TreatmentHelperFunctions.getTasksSortedByDate(mActivity, mBundle.getString("treatment_name"));

            JSONObject taskObject;
            SimpleDateFormat localSDF = new SimpleDateFormat("dd/MM/yyyy");

            try {
                for(String date: taskMap.keySet()) {
                    ArrayList<Task> taskArrayList = taskMap.get(date);
                    taskObject= new JSONObject();
                    JSONArray taskJSONArray= new JSONArray();

                    for (Task task : taskArrayList) {
                        new JSONObject();
                        JSONObject taskObj= new JSONObject();
                        taskObj.put("name", task.getName());
                        taskObj.put("medicine_name", task.getNotes());
                        // getgID supplies both the dosage and the default taken_status, which
                        // stays in place whenever no branch below sets a status.
                        taskObj.put("dosage",task.getgID());
                        taskObj.put("due_time", HelperFunctions.getHoursAndMinutes(task.getDateDue()));
                        String colorStatus = "none";
                        String takenStatus = task.getgID();

                        mJSONObjectForEditTreatment.put("medicine_name", task.getNotes());
                        mJSONObjectForEditTreatment.put("medicine_name", task.getNotes());
                        mJSONObjectForEditTreatment.put("dose",task.getCategory());
                        mJSONObjectForEditTreatment.put("dose",task.getgID());
                        // A positive repeat type is read as a snooze count. Completed gives
                        // green/taken; below the snooze limit gives yellow/snoozed; otherwise
                        // red/missed. If the limit were 3, an uncompleted value of 2 gives snoozed
                        // and 3 gives missed.
                        if (task.getRepeatType() > 0) {
                            if (task.isCompleted()) {
                                colorStatus = "green"; //taken yes
                                TakenCount = TakenCount + 1;
                                TotalStatus = TotalStatus + 1;
                                takenStatus = "taken";
                            } else if (task.getRepeatType() < SnoozeSwitchButtonListener.MAX_NUMBER_SNOOZE_ALLOWED) {
                                colorStatus = "yellow";
                                takenStatus ="snoozed";
                            } else {
                                colorStatus = "red"; //taken no
                                takenStatus ="missed";
                                MissedCount = MissedCount + 1;
                                TotalStatus = TotalStatus + 1;
                            }
                        } else if (task.getRepeatType() == -1) {
                            //do nothing, color not set for repeat once
                        } else if (task.getDateDue() > System.currentTimeMillis()) {
                            //do nothing, color not set for future tasks
                        } else {
                            // This branch covers past-due tasks whose repeat type is 0 or below
                            // -1.
                            if (task.isOngoing()) {
                                colorStatus = "yellow"; //pending
                                takenStatus ="pending";
                                // 1000·60·60·24 is 86,400,000 ms, one day. A task due 08:00 and
                                // still ongoing at 08:00 the next day becomes missed. It is saved
                                // as not ongoing, so later runs take the else branch and, if still
                                // not completed, stay missed.
                                if (task.getDateDue() + (1000 * 60 * 60 * 24) <= System.currentTimeMillis()) {
                                    colorStatus = "red"; //still pending a day after due, counts as missed
                                    takenStatus ="missed";
                                    MissedCount = MissedCount + 1;
                                    TotalStatus = TotalStatus + 1;
                                    task.setIsOngoing(false);
                                    db.updateTask(task);
                                }
                            } else {
                                if (!task.isOngoing()) {
                                    if (task.isCompleted()) {
                                        colorStatus = "green"; //taken yes
                                        takenStatus ="taken";
                                        TakenCount = TakenCount + 1;
                                        TotalStatus = TotalStatus + 1;
                                    } else {
                                        colorStatus = "red"; //taken no
                                        takenStatus ="missed";
                                        MissedCount = MissedCount + 1;
                                        TotalStatus = TotalStatus + 1;
                                    }
                                }
                            }
                        }

                        taskObj.put("color",colorStatus);
                        taskObj.put("taken_status",takenStatus);
                        taskJSONArray.put(taskObj);
                    }

                    taskObject.put("tasks", taskJSONArray);
                    taskObject.put("date", date);
                    Log.d("MyTreatment/Dates", (date));
                    dateTasksArray.put(taskObject);
                    // A date that doesn't parse as dd/MM/yyyy throws after its JSON entry was
                    // already added, and the catch below ends the whole loop.
                    dates.add(localSDF.parse(date));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if(progressDialog!=null)
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // With no dates, the calendar gets no colours or listener and an alert names the
            // treatment instead.
            if (dates.size() > 0) {
                Date mTreatmentInitializedCalendar = dates.get(dates.size() - 1);
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(mTreatmentInitializedCalendar);
                mCalendar.add(Calendar.DATE, 1);
                Date finalDate = mCalendar.getTime();


                final CaldroidListener listener = new CaldroidListener() {

                    @Override
                    public void onSelectDate(Date date, View view) {
                        scrollList(date);
                    }

                    @Override
                    public void onChangeMonth(int month, int year) {
                        String text = "month: " + month + " year: " + year;

                    }

                    // Collapses every group, then expands the one matching the date and scrolls to
                    // its last child. For group 2 with 3 children the flat positions are 2 to 5,
                    // so it scrolls to 5.
                    void scrollList(Date date) {
                        int mScrollToGroupID = (int) getScrollPos(date);
                        // expandableListAdapter is first assigned inside getScrollPos, so the call
                        // on the line above must come first or this would be null.
                        final int groupCount = expandableListAdapter.getGroupCount();

                        //collapse all groups
                        for (int i = 0; i < groupCount; i++) {
                            mDuration.collapseGroup(i);
                        }
                        // A date with no list group leaves everything collapsed.
                        if (mScrollToGroupID < 0) {
                            return;
                        }
                        int mChildrenCount = expandableListAdapter.getChildrenCount(mScrollToGroupID);
                        if (mChildrenCount != 0) {
                            mDuration.expandGroup(mScrollToGroupID);
                            mDuration.smoothScrollToPosition(mScrollToGroupID + mChildrenCount);
                        }
                    }

                    long getScrollPos(Date Dateselected) {
                        expandableListAdapter = MyTreatment.mDuration.getExpandableListAdapter();
                        // Group 0 is taken as the earliest date. Its text splits as day (0–2),
                        // month (3–5) and year (6 on), and the deprecated Date constructor wants
                        // year minus 1900 and a zero-based month.
                        String dateStrInitialized = (String) expandableListAdapter.getGroup(0);
                        String dateStrFinal = dateStrInitialized;

                        int yearInitialized = Integer.parseInt(dateStrInitialized.substring(6)) - 1900;
                        int monthInitialized = Integer.parseInt(dateStrInitialized.substring(3, 5)) - 1;
                        int dateInitialized = Integer.parseInt(dateStrInitialized.substring(0, 2));
                        java.util.Date startDateInitialized = new Date(yearInitialized, monthInitialized, dateInitialized, 0, 0);
                        long diffInitialized = Dateselected.getTime() - startDateInitialized.getTime();
                        // Whole days are truncated, so 36 hours gives 1. The group index is
                        // found by matching the selected date's text against the groups.
                        long days = TimeUnit.DAYS.convert(diffInitialized, TimeUnit.MILLISECONDS);
                        Log.e("TAG", "***" + dateStrFinal + "**" + days);
                        String selectedStr = new SimpleDateFormat("dd/MM/yyyy").format(Dateselected);
                        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                            if (selectedStr.equals(expandableListAdapter.getGroup(i))) {
                                return i;
                            }
                        }
                        // -1 means the selected date's dd/MM/yyyy text matches no group.
                        return -1;

                    }
                };

                caldroidFragment.setCaldroidListener(listener);
                Log.d("TAG", dateTasksArray.toString());
                // counter walks dateTasksArray in step with dates, and each day is coloured by its
                // first task's colour alone.
                int counter = 0;
                for(Date date: dates) {
                    try{
                        // A date with an empty task array throws here; the catch leaves that day
                        // uncoloured, and counter still advances because it sits outside the try.
                        JSONObject mJsonObject = dateTasksArray.getJSONObject(counter).getJSONArray("tasks").getJSONObject(0);
                        if (mJsonObject.getString("color").equals("green")) {
                            caldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.green_light), date);

                        } else if (mJsonObject.getString("color").equals("red")) {
                            caldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.red_light), date);

                        } else if (mJsonObject.getString("color").equals("yellow")) {
                            caldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.yellow), date);

                        } else {
                            // "none", the colour for future and repeat-once tasks, and any other
                            // value fall back to light blue.
                            caldroidFragment.setBackgroundDrawableForDate(mActivity.getResources().getDrawable(R.color.caldroid_holo_blue_light), date);

                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    counter++;
                }

                // Backgrounds set above are applied only once the calendar redraws.
                caldroidFragment.refreshView();


            } else {
                //show alert...
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setMessage("Sorry, we have no information for treatment " + mBundle.getString("treatment_name"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

            }

            // The list is filled whenever any date was collected, even if the calendar step above
            // showed the no-data alert, and the first group opens expanded.
            if(dateTasksArray.length()>0){
                Log.d("TAG","Data : "+dateTasksArray);
                adapter = new MyTreatmentExpandableListAdapter(getActivity(), dateTasksArray);
                mDuration.setAdapter(adapter);
                if (!adapter.isEmpty()) {
                    mDuration.expandGroup(0);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes a dialog left from an earlier run before showing a new one.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), "", "generating visualisations, please wait...", true);
            progressDialog.show();
            // A Timer closes the dialog after 25,000 ms (25 s) if it is still showing, so a slow
            // task can't block the screen longer than that, and cancels itself either way.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        t.cancel();
                    } else {
                        t.cancel();
                    }

                }
            }, 25000);

        }

        /**
         * Resets the outer fragment's dateTasksArray as well as this task's dates list, so results
         * from an earlier task are dropped.
         */
        public ProcessVisualisationsTask(Bundle bundle, Activity activity) {
            dateTasksArray = new JSONArray();
            dates= new ArrayList<>();
            this.bundle = bundle;
            this.mActivity = activity;
        }

    }

    @Override
    public void onDestroyView() {
        if (mTask != null) {
            // cancel(false) lets doInBackground run to its end, but a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the views are not touched after they are
            // gone.
            mTask.cancel(false);
            if (mTask.progressDialog != null && mTask.progressDialog.isShowing()) {
                mTask.progressDialog.dismiss();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter exists only once the task has produced at least one date, hence the null
        // check.
        if (adapter!=null) {
            adapter.onStop();
        }
    }
}
