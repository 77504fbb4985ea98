/*
 * Static helpers for the treatment module that combine the local task store, shared preferences
 * and backend calls. Tasks are grouped by name. getTasksSortedByDate builds a date-ordered map for
 * one treatment, and SetTreatmentHistory walks that map to decide whether the treatment has
 * finished; if it has, it passes the last task to sendTreatmentToHistory. That method and
 * deleteTreatmentFromHistory maintain a comma-separated list of name__date entries in preferences,
 * which getTreatmentsInHistory parses and getTreatmentNamesAndTimes uses to hide finished
 * treatments.
 */
package com.telrerio.modules.treatmentmodule;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.network.AddToHistoryAsyncTask;
import com.telrerio.modules.treatmentmodule.data.service.TaskButlerService;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class TreatmentHelperFunctions {

    /**
     * Posts one adherence record for a task dose and, when the server answers with result SUCCESS,
     * stores due_date_and_time under the preference key made of the task name plus LastSync. A
     * JSONException while filling the payload is only printed, so a partly filled record is still
     * sent; network and parse failures are ignored and not retried.
     */
    public static void createAdherenceEntry(final Task task, String status, String name, String value, String unit, String due_date_and_time, final Context context){
        final JSONObject data = new JSONObject();
        try {
            data.put("username", MyPrefs.getString(context,"phone_id", ""));
            data.put("device_id", MyPrefs.getString(context,"pref_pin", ""));
            data.put("treatment_name", task.getName());
            data.put("activity_type", status);
            data.put("medicine_name", name);
            data.put("dosage_amount", value);
            data.put("dosage_type", unit);
            data.put("due_date_and_time", due_date_and_time);
            data.put("taskId",task.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("HelperFunctions", data.toString());
        Log.d("HelperFunctions", "creating adherence entry");
        final String day_key = due_date_and_time;
        // defer postpones the blocking postRequest until subscription, so it runs on the io
        // scheduler chosen by subscribeOn; observeOn then delivers the response to onNext on the
        // main thread.
        Observable
                .defer(new Callable<ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> call() throws Exception {
                        return Observable.just(OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE).postRequest("https://clinic-backend.example/app/create_adherence_entry", data.toString()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject response = new JSONObject(s);
                            try {
                                // get throws when the response has no result key; that case is
                                // printed and the sync key is left unchanged.
                                if(response.get("result").equals("SUCCESS")) {
                                    MyPrefs.putString(context, task.getName() + "LastSync", day_key);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("AdherenceAsync", response.toString());
                        }
                        catch (Exception e){

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Cancels the notification whose id equals the task id, so reminders must be posted with the
     * task id for this call to remove them.
     */
    public static void clearNotification(int taskID, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(taskID);
    }

    /**
     * Finds the first stored task with the given name whose due time lies within a buffer of the
     * given time, and reports its state as taken, snoozed or missed, or NA when no task matches.
     * Example: repeat type 2 gives 120 + 2*900 = 1920 seconds, so a task due 30 minutes away
     * matches because 1800 < 1920.
     */
    public static String hasTaskBeenCompleted(Context context, final String taskName, final long time) {
        TasksDataSource tasksDataSource = TasksDataSource.getInstance(context);
        List<Task> allTasks = tasksDataSource.getAllTasks();
        for (Task t : allTasks) {
            String currentName = t.getName();
            if (currentName.equals(taskName)) {
                long dueTime = t.getDateDue();
                long timeDiff = Math.abs(time - dueTime) / 1000; // This brings diff to seconds only
                long repeat = 0;
                if (t.getRepeatType() > 0) {
                    repeat = t.getRepeatType();
                }
                // buffer in seconds: two minutes plus fifteen minutes per snooze
                long refVal = 2 * 60 + repeat * 15 * 60;

                // Besides falling inside the window, the task must either have been rescheduled
                // (its due time differs from its creation time) or already be past due, so a newly
                // created task that is not yet due is skipped.
                if (timeDiff < refVal && (t.getDateDue() != t.getDateCreated() || t.getDateDue() < System.currentTimeMillis())) {

                    if (t.isCompleted()) {
                        return "taken";
                    } else {
                        // An unfinished task with repeat type 1 to 5 counts as snoozed; zero,
                        // negative or larger values count as missed.
                        if (t.getRepeatType() > 0 && t.getRepeatType() <= 5) {
                            return "snoozed";
                        } else {
                            return "missed";
                        }
                    }
                }
            }
        }

        return "NA";
    }

    /**
     * Returns true when every task of the treatment is more than a day past due, and then records
     * the treatment in history using the last task of the latest day. With no tasks the loops
     * never run, so it returns true while sendTreatmentToHistory receives null and does nothing.
     */
    public static boolean SetTreatmentHistory(String treatmentName, final Context context) {
        TreeMap<String, ArrayList<Task>> tasksSortedByDate = TreatmentHelperFunctions.getTasksSortedByDate(context, treatmentName);

        Task currTask = null;
        boolean isComplete = true;
        outer:
        for (String day : tasksSortedByDate.keySet()) {
            ArrayList<Task> tasks = tasksSortedByDate.get(day);

            for (Task task : tasks) {
                // the treatment is complete only once every task is more than a day past due
                if ((task.getDateDue() + (24 * 60 * 60 * 1000)) > (System.currentTimeMillis())) {
                    isComplete = false;
                    // Leaving both loops at the first recent task also skips the history update.
                    break outer;
                }
                currTask = task;
            }

        }
        if (isComplete) {
            sendTreatmentToHistory(currTask, context);
        }
        return isComplete;
    }

    /**
     * Sends the same done request as sendTreatmentToHistory for a bare name, without touching the
     * local history list.
     */
    public static void sendBackEndTreatmentHistory(String name, final Context context){
        JSONObject data = new JSONObject();
        try {
            data.put("username", MyPrefs.getString(context,"phone_id", ""));
            data.put("device_id", MyPrefs.getString(context,"pref_pin", ""));
            data.put("name",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("HelperFunctions", "sending treatment to history");
        AddToHistoryAsyncTask historyAsyncTask = new AddToHistoryAsyncTask(data.toString(), "https://clinic-backend.example/app/mark_treatment_as_done");
        historyAsyncTask.execute("");

    }

    /**
     * Appends name__creationDate to the comma-separated history preference, creating the list when
     * the key is absent, then tells the backend the treatment is done. A null task returns before
     * anything is written.
     */
    public static void sendTreatmentToHistory(Task task, final Context context) {
        if (task == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("username", MyPrefs.getString(context, "phone_id", ""));
            data.put("device_id", MyPrefs.getString(context,"pref_pin", ""));
            data.put("name", task.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("HelperFunctions", "sending treatment to history");
        // contains checks only whether the key exists, so a stored empty string produces a list
        // that starts with a comma; getTreatmentsInHistory skips such empty entries.
        if(MyPrefs.contains(context, "pref_treatments_in_history")){
            MyPrefs.putString(context, "pref_treatments_in_history",
                    MyPrefs.getString(context, "pref_treatments_in_history", "") + "," + task.getName() + "__" +
                            HelperFunctions.getDateFromMilliseconds(task.getDateCreated()));
        }
        else{
            MyPrefs.putString(context, "pref_treatments_in_history", task.getName() + "__" +
                    HelperFunctions.getDateFromMilliseconds(task.getDateCreated()));
        }
        AddToHistoryAsyncTask historyAsyncTask = new AddToHistoryAsyncTask(data.toString(), "https://clinic-backend.example/app/mark_treatment_as_done");
        historyAsyncTask.execute("");
    }

    /**
     * A failure to start the service is printed and swallowed, so callers get no signal.
     */
    public static void startTaskButlerService(Context context) {
        try {
            Intent intent = new Intent(context, TaskButlerService.class);
            context.startService(intent);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lists one name__creationDate entry for each treatment in the task store that is not in
     * history. When b is true, tasks with a negative repeat type are left out; for duplicate
     * names, the first task returned by getAllTasks supplies the creation date.
     */
    public static ArrayList<String> getTreatmentNamesAndTimes(Context context, Boolean b) {
        TasksDataSource tasksDataSource = TasksDataSource.getInstance(context);
        ArrayList<String> treatmentNames = new ArrayList<>();

        HashMap<String, Boolean> nameExists = new HashMap<>();
        List<String> past = getTreatmentsInHistory(context);
        ArrayList<String> pastNames = new ArrayList<>();
        for (String treatment : past) {
            // Only the part before the first double underscore is kept, so history entries match
            // tasks by name alone.
            String[] split = treatment.split("__");
            pastNames.add(split[0]);
        }

        Log.i("HelpFuncTreatNames", "db no of tasks: " + tasksDataSource.getAllTasks().size());
        for (Task task : tasksDataSource.getAllTasks()) {
            if (!(b && task.getRepeatType() < 0)) {
                if (!pastNames.contains(task.getName())) {
                    if (!nameExists.containsKey(task.getName())) {
                        nameExists.put(task.getName(), true);
                        treatmentNames.add(task.getName() + "__" + HelperFunctions.getDateFromMilliseconds(task.getDateCreated()));
                    }
                }
            }

        }

        return treatmentNames;
    }

    /**
     * Groups the tasks named mapperValue by the date string of their due time and orders the days
     * by parsed date. Within each day, tasks are ordered by creation time with ties broken by ID,
     * so IDs 4 and 7 created together come out as 4, then 7.
     */
    public static TreeMap<String, ArrayList<Task>> getTasksSortedByDate(Context context, String mapperValue) {
        TasksDataSource tasksDataSource = TasksDataSource.getInstance(context);
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        TreeMap<String, ArrayList<Task>> taskByDate = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Keys are parsed as dd/MM/yyyy; if either key fails to parse, the comparator
                // returns 0 and the TreeMap treats the two keys as the same entry.
                try {
                    return sdf.parse(lhs).compareTo(sdf.parse(rhs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        for (Task task : tasksDataSource.getAllTasks()) {
            String mapKey = task.getName();
            if (!mapKey.equals(mapperValue)) {
                continue;
            }
            // The key's format comes from HelperFunctions.getDateFromMilliseconds and has to be
            // one the comparator can parse.
            String key = HelperFunctions.getDateFromMilliseconds(task.getDateDue());
            if (taskByDate.containsKey(key)) {
                ArrayList<Task> tasks = taskByDate.get(key);
                tasks.add(task);
                taskByDate.put(key, tasks);
            } else {
                ArrayList<Task> tasks = new ArrayList<>();
                tasks.add(task);
                taskByDate.put(key, tasks);
            }
        }

        for (String key : taskByDate.keySet()) {
            ArrayList<Task> list = taskByDate.get(key);
            Collections.sort(list, new Comparator<Task>() {
                @Override
                public int compare(Task lhs, Task rhs) {
                    if (lhs.getDateCreated() == rhs.getDateCreated()) {
                        return lhs.getID() - rhs.getID();
                    } else if (lhs.getDateCreated() < rhs.getDateCreated()) {
                        return -1;
                    } else if (lhs.getDateCreated() > rhs.getDateCreated()) {
                        return 1;
                    }
                    return 0;
                }
            });
            taskByDate.put(key, list);
        }

        return taskByDate;
    }

    /**
     * Reads the history preference and keeps only non-blank entries that split on the double
     * underscore into exactly two parts: name__date is kept, while a bare name or name__a__b is
     * dropped. A missing or blank preference gives an empty list.
     */
    public static List<String> getTreatmentsInHistory(Context context) {
        List<String> names = new ArrayList<>();
        if (MyPrefs.contains(context, "pref_treatments_in_history")) {
            String listString = MyPrefs.getString(context, "pref_treatments_in_history", "");
            if(listString.trim().equals(""))
                return names;
            String[] names_arr = listString.split(",");
            for (String s : Arrays.asList(names_arr)) {
                if(s.trim().equals(""))
                    continue;
                String[] arr = s.split("__");
                if (arr.length != 2)
                    continue;
                names.add(s);
            }
        }
        return names;
    }

    /**
     * Relies on the TabLayout having one child ViewGroup whose children are the tab views. Every
     * TextView directly inside a tab gets the font from the robotoMedium.ttf asset, which is
     * loaded again on each call.
     */
    public static void ChangeTabFont(TabLayout tabs, Context context) {
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "robotoMedium.ttf");

        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(mTypeface);
                }
            }

        }
    }

    /**
     * Rewrites the history preference without any entry named tname and without malformed entries,
     * and returns the list as it was before the removal, malformed entries included. An absent key
     * returns an empty list and writes nothing.
     */
    public static List<String> deleteTreatmentFromHistory(Context context, String tname) {
        List<String> names = new ArrayList<>();
        if (MyPrefs.contains(context, "pref_treatments_in_history")) {
            String listString = MyPrefs.getString(context, "pref_treatments_in_history", "");
            names = Arrays.asList(listString.split(","));
            String outputStr = "";
            for (String s : names) {
                String[] arr = s.split("__");
                if (arr.length != 2)
                    continue;

                if(arr[0].equals(tname))
                    continue;

                // Each kept entry is prefixed with a comma, so a non-empty result starts with one,
                // as in ,a__d1,b__d2; readers skip the empty first piece.
                outputStr = outputStr + "," + arr[0] + "__" + arr[1];
            }
            MyPrefs.putString(context, "pref_treatments_in_history", outputStr);
        }
        return names;
    }

    /**
     * Maps a frequency label, compared against localized string resources, to a step in days, such
     * as 2 for alternate day or 30 for once a month. Four and five times a day, and any label that
     * matches nothing, return 1.
     */
    public static int getOtherIncrement(String treatmentFrequency, Context c) {
        if(treatmentFrequency.equals(c.getString(R.string.four_times_a_day)) ){
            return 1;
        }
        if(treatmentFrequency.equals(c.getString(R.string.five_times_a_day)) ){
            return 1;
        }
        if(treatmentFrequency.equals(c.getString(R.string.alternate_day))) {
            return 2;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_in_3_days))) {
            return 3;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_a_week))) {
            return 7;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_a_fortnight))) {
            return 14;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_a_month))) {
            return 30;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_in_2_months))) {
            return 60;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_in_3_months))) {
            return 90;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_in_6_months))) {
            return 180;
        }
        if(treatmentFrequency.equals(c.getString(R.string.once_a_year))) {
            return 365;
        }
        return 1;
    }

    /**
     * Looks up a task by ID in the shared task store.
     */
    public static Task getTask(Context context, int taskID){
        TasksDataSource tasksDataSource = TasksDataSource.getInstance(context);
        return tasksDataSource.getTask(taskID);
    }
}
