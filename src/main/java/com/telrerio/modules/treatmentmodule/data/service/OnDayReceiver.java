/*
 * Rebuilds upcoming medicine tasks for every treatment each time the broadcast arrives. onReceive
 * takes the static wake lock and starts the task service. It then walks the treatment names in
 * reverse order and, for each medicine marked forever, adds tasks for every day on its interval up
 * to two months ahead of today, remembering per medicine where it stopped. Medicine lists come
 * from preferences keyed by treatment name; when one is missing, getCurrentTreatment fetches all
 * lists from the server and stores them for a later run. The context, dataSource and timeGap
 * fields carry state from onReceive into the helpers, and timeGap's last value is what
 * SyncToBackEnd posts as the new duration.
 */
package com.telrerio.modules.treatmentmodule.data.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnDayReceiver extends BroadcastReceiver {

    /**
     * Set on each receipt; the helpers and the asynchronous callbacks read it instead of taking a
     * context argument.
     */
    private Context context;

    private TasksDataSource dataSource;

    /**
     * Day offset from a medicine's start date to the day last checked in AddForeverTreatment; it
     * lives outside the loop so SyncToBackEnd can send it.
     */
    private long timeGap;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        dataSource = TasksDataSource.getInstance(context);
        Log.e("OnDayReceiver", "Refreshing alarms for all treatments------------>>>");
        // Taken right before the service start, as in the other receivers, since the started
        // service is what releases it.
        WakefulIntentService.acquireStaticLock(context);
        TreatmentHelperFunctions.startTaskButlerService(context);
        ArrayList<String> treatmentNames = TreatmentHelperFunctions.getTreatmentNamesAndTimes(context, false);
        // Treatments are processed in the reverse of the order the helper returns them.
        Collections.reverse(treatmentNames);
        AddForeverTreatment(treatmentNames);
    }

    /**
     * Posts the stored phone_id as username and pref_pin as device_id, runs the request on the IO
     * scheduler and handles the reply on the main thread. On a SUCCESS result, each treatment's
     * medicine_details string is parsed as a JSON array and saved in preferences under its
     * treatment_name, the key AddForeverTreatment reads. Malformed replies and network errors are
     * dropped without a trace, so nothing is stored and a later run asks again.
     */
    private void getCurrentTreatment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", MyPrefs.getString(context, "phone_id", ""));
            jsonObject.put("device_id", MyPrefs.getString(context, "pref_pin", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // defer keeps the blocking post from running until subscription, so it runs on the IO
        // thread chosen by subscribeOn.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String endPointUrl = "https://treatment-api.example/api/get_treatments";
                String jsonObjectString = jsonObject.toString();
                OkhttpClientManager okhttpClientManager = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE);
                String response = okhttpClientManager.postRequest(endPointUrl, jsonObjectString);
                return Observable.just(response);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        try {
                            JSONObject dataJson = new JSONObject(value);
                            if (dataJson.get("result").equals("SUCCESS")) {
                                if (dataJson.getJSONArray("treatments").length() > 0) {
                                    JSONArray treatmentsJsonArray = dataJson.getJSONArray("treatments");
                                    for (int i = 0; i < treatmentsJsonArray.length(); i++) {
                                        final JSONObject treatmentJsonObject = (JSONObject) treatmentsJsonArray.get(i);
                                        JSONArray medicineJsonArray = new JSONArray(treatmentJsonObject.getString("medicine_details"));
                                        MyPrefs.putString(context, treatmentJsonObject.getString("treatment_name"), medicineJsonArray.toString());
                                    }
                                }
                            }
                        } catch (JSONException jex) {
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
     * For each entry, takes the text before any "__" as the treatment name, e.g. "Cold__x" gives
     * "Cold", passes it to SetTreatmentHistory, and loads that treatment's medicine array from
     * preferences. It is called once per treatment lacking a list, so several missing treatments
     * start several identical fetches. Names of medicines that had at least one day checked are
     * joined with a leading "*" each and synced once per treatment after its loop.
     */
    private void AddForeverTreatment(ArrayList<String> medicineList) {
        String treatmentName;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < medicineList.size(); i++) {
            Log.i("OnDayReceiver", "Treatment data: " + medicineList.get(i));
            String[] actualTreatmentName = medicineList.get(i).split("__");
            if (actualTreatmentName.length > 1) {
                treatmentName = actualTreatmentName[0];
            } else {
                treatmentName = actualTreatmentName[0];
            }
            TreatmentHelperFunctions.SetTreatmentHistory(treatmentName, context);
            String jsonArrayString = MyPrefs.getString(context, treatmentName, null);
            // With no stored list, the server fetch is started and this treatment is skipped.
            // The fetched lists are used when the receiver next runs.
            if (jsonArrayString == null) {
                getCurrentTreatment();
                continue;
            }

            try {
                JSONArray jsonArray = new JSONArray(jsonArrayString);
                String medicineName = "";
                for (int j = 0; j < jsonArray.length(); j++) {
                    Calendar today = Calendar.getInstance();
                    JSONObject json = jsonArray.getJSONObject(j);
                    // A medicine without remarks gets "Please Select" in this in-memory copy only;
                    // the stored preference string is not rewritten, so this happens again on
                    // every run.
                    try {
                        json.getString("remarks");
                    }  catch (JSONException e) {
                        Log.i("AddForeverTreatment", "No Remarks value stored in the Prefs");
                        json.put("remarks","Please Select");
                        e.printStackTrace();
                    }

                    int otherIncrement;
                    // parseBoolean is true only for "true" in any case; any other value skips the
                    // medicine.
                    boolean forever = Boolean.parseBoolean(json.getString("forever"));
                    if (forever) {
                        // Built from the treatment name and the array index, e.g.
                        // "Cold-0_lastAddDate", so a medicine's saved date is tied to its position
                        // in the stored array.
                        String medKey = treatmentName + "-" + j + "_lastAddDate";
                        Calendar lastAddCal = Calendar.getInstance();
                        // With no saved date the default is the start date plus two months. If
                        // start_date fails to parse, lastAddCal keeps the current time, and the
                        // second parse below throws too, so nothing is added or saved.
                        try {
                            Date startDate = format.parse(json.getString("start_date"));
                            lastAddCal.setTime(startDate);
                            lastAddCal.add(Calendar.MONTH, 2);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long lastAddDate = MyPrefs.getLong(context, medKey, lastAddCal.getTimeInMillis());

                        otherIncrement = TreatmentHelperFunctions.getOtherIncrement(json.getString("other"), context);
                        // Increments above 60 days are skipped before the saved date is touched,
                        // so such medicines get no tasks here.
                        if (otherIncrement > 60) continue;
                        // End of the window: today's midnight moved two months ahead.
                        today.set(Calendar.HOUR_OF_DAY, 0);
                        today.set(Calendar.MINUTE, 0);
                        today.set(Calendar.SECOND, 0);
                        today.set(Calendar.MILLISECOND, 0);
                        today.add(Calendar.MONTH, 2);
                        today.add(Calendar.DAY_OF_YEAR, 0);

                        lastAddDate = HelperFunctions.trimToZero(lastAddDate);
                        long todayDate = HelperFunctions.trimToZero(today.getTimeInMillis());
                        lastAddCal.setTimeInMillis(lastAddDate);

                        // Whole days from the last-add date to the window end, rounded so an
                        // hour's clock shift doesn't lose a day. Example: a last-add date 3 days
                        // before the window end gives cycle 3, checking that day and the next two;
                        // the window end itself is left for the next run, which starts from it.
                        long cycle = Math.round((todayDate - lastAddDate) / (double) (24 * 60 * 60 * 1000));
                        System.out.println(cycle);
                        System.out.println(today.getTime().toString());
                        Calendar cal = Calendar.getInstance();

                        cal.setTimeInMillis(lastAddDate);
                        try {
                            Calendar origin = Calendar.getInstance();
                            Date startDate = format.parse(json.getString("start_date"));
                            origin.setTime(startDate);
                            // add tasks on every day that falls on the regimen's interval since the start date
                            for (int k = 0; k < cycle; k++) {
                                // Offset in days from the start date to cal, e.g. start plus 14
                                // days gives 14, which is due with an increment of 7 since 14 % 7
                                // == 0. An increment of 0 throws ArithmeticException here, caught
                                // below, so the saved date is not advanced.
                                timeGap = origin.getTimeInMillis();
                                timeGap = HelperFunctions.trimToZero(timeGap);
                                timeGap = Math.round((cal.getTimeInMillis() - timeGap) / (double) (24 * 60 * 60 * 1000));
                                if (timeGap % otherIncrement == 0) {
                                    // AddDate moves cal's hour and minute through getTime, and
                                    // those stay on cal for the following days of this loop.
                                    AddDate(cal, treatmentName, json);
                                }
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }
                            // Saving the window end marks these days done, so the next run starts
                            // from it; a second run on the same day gets cycle 0 and adds nothing.
                            MyPrefs.putLong(context, medKey, todayDate);
                            // Only medicines with at least one day in the window join the sync
                            // list, as "*name".
                            if (cycle > 0) medicineName = medicineName + "*" + json.getString("medicine_name");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                }
                // timeGap is a field. It holds the day offset of the last day looped over,
                // possibly from an earlier medicine, and the sync is skipped when it is 0.
                if (!medicineName.equals("") && timeGap != 0) SyncToBackEnd(treatmentName, medicineName);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Strips the leading "*" from the joined names, e.g. "*A*B" becomes "A*B", and posts them with
     * the treatment name and timeGap cast to int as new_duration. The request runs on the IO
     * scheduler like getCurrentTreatment; the reply and any error are ignored.
     */
    private void SyncToBackEnd(String treatmentName, String MedicineName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        MedicineName = MedicineName.substring(1);
        jsonObject.put("username", MyPrefs.getString(context, "phone_id", ""));
        jsonObject.put("device_id", MyPrefs.getString(context, "pref_pin", ""));
        jsonObject.put("new_duration", (int) timeGap);
        jsonObject.put("medicine_name", MedicineName);
        jsonObject.put("treatment_name", treatmentName);
        Log.e("OnDay-ForevSyncToBack", "Send Json To server : " + jsonObject.toString());

        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String endPointUrl = "https://treatment-api.example/api/edit_medication_duration";
                String jsonObjectString = jsonObject.toString();
                OkhttpClientManager okhttpClientManager = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE);
                String response = okhttpClientManager.postRequest(endPointUrl, jsonObjectString);
                return Observable.just(response);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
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
     * Adds one task on cal's day for each non-empty morning, afternoon and evening "HH:mm" time.
     * When all three are empty, "4 times a day" gets 07:00, 12:00, 17:00 and 22:00, and any
     * other regimen gets one task at othersTime. A dose of exactly 1 drops the last character of
     * the intake type, so "tablets" becomes "tablet". A non-numeric dose leaves the intake type as
     * it is.
     */
    private void AddDate(Calendar cal, String treatmentName, JSONObject json) throws JSONException {
        String a = json.getString("a");
        String e = json.getString("e");
        String m = json.getString("m");
        String dose = json.getString("dose");
        String intakeType = json.getString("intake_type");

        try {
            // parseLong rejects decimals and spaces, so "1.5" keeps the plural form; an empty
            // intake type with dose 1 throws in substring and stays empty.
            if ((long) Long.parseLong(dose) == 1) {
                intakeType = intakeType.substring(0, intakeType.length() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // E.g. dose "2" with "tablets" gives "2 tablets", the text every task from this call
        // carries.
        dose += " " + intakeType;

        // Tasks are added afternoon, then morning, then evening; each getTime call moves cal to
        // that time in place.
        if (a != null && !a.equals("")) {
            long a_long = getTime(cal, a);
            addTask(treatmentName, json.getString("medicine_name"), a_long, dose, json.getString("remarks"));
            Log.e("TASK AFTERNOON", "AT TIME --> " + a_long);
        }

        if (m != null && !m.equals("")) {
            long m_long = getTime(cal, m);
            addTask(treatmentName, json.getString("medicine_name"), m_long, dose, json.getString("remarks"));
            Log.e("TASK MORNING", "AT TIME --> " + m_long);
        }

        if (e != null && !e.equals("")) {
            long e_long = getTime(cal, e);
            addTask(treatmentName, json.getString("medicine_name"), e_long, dose, json.getString("remarks"));
            Log.e("TASK EVENING", "AT TIME --> " + e_long);
        }

        if ((m == null || m.equals("")) && (a == null || a.equals("")) && (e == null || e.equals(""))) {
            int otherIndex = getOtherIndex(json.getString("regimen"));
            if (otherIndex == 0) {
                addTask(treatmentName, json.getString("medicine_name"), getTime(cal, "07:00"), dose, json.getString("remarks"));
                addTask(treatmentName, json.getString("medicine_name"), getTime(cal, "12:00"), dose, json.getString("remarks"));
                addTask(treatmentName, json.getString("medicine_name"), getTime(cal, "17:00"), dose, json.getString("remarks"));
                addTask(treatmentName, json.getString("medicine_name"), getTime(cal, "22:00"), dose, json.getString("remarks"));
            } else {
                // othersTime must be "HH:mm"; otherwise getTime returns 0 and the task is stored
                // with a due time of 0.
                addTask(treatmentName, json.getString("medicine_name"), getTime(cal, json.getString("othersTime")), dose, json.getString("remarks"));
            }
        }
    }

    // Maps a regimen label to an index: 0 for four times a day, -1 for unknown labels.
    private int getOtherIndex(String regimen) {
        // Only "4 times a day" yields 0. The interval labels below yield 1 to 9, which AddDate
        // treats the same as -1.
        int result = regimen.equals("4 times a day") ? 0 : -1;
        int index;
        switch (regimen) {
            case "Alternate day/Once in two days":
                index = 0;
                break;
            case "Once in 3 days":
                index = 1;
                break;
            case "Once a week":
                index = 2;
                break;
            case "Once a fortnight":
                index = 3;
                break;
            case "Once a month":
                index = 4;
                break;
            case "Once in 2 months":
                index = 5;
                break;
            case "Once in 3 months":
                index = 6;
                break;
            case "Once in 6 months":
                index = 7;
                break;
            case "Once a year":
                index = 8;
                break;
            default:
                index = -1;
        }
        // Each matched label is shifted up by one, e.g. "Once a week" gives 2 and then 3; an
        // unmatched label keeps the result set first.
        switch (index) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 4;
                break;
            case 4:
                result = 5;
                break;
            case 5:
                result = 6;
                break;
            case 6:
                result = 7;
                break;
            case 7:
                result = 8;
                break;
            case 8:
                result = 9;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Splits "HH:mm" and sets hour and minute on the given calendar itself, leaving its date,
     * seconds and milliseconds as they were, e.g. "08:30" gives 8:30 on cal's day. A missing
     * minute part or a non-number returns 0, and the hour may already have been set by then.
     */
    private long getTime(Calendar cal, String time_string) {
        try {
            List<String> time = new ArrayList<>(Arrays.asList(time_string.split(":")));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.get(0)));
            cal.set(Calendar.MINUTE, Integer.parseInt(time.get(1)));
            long a_long = cal.getTimeInMillis();
            return a_long;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds a task due at a_long with repeat type 0 and repeat interval 1, sets its completion
     * date to the due date too, takes the next ID from the tasks table and stores it. In
     * TaskAlarm.setRepeatingAlarm repeat type 0 steps by minutes, and TaskButlerService leaves out
     * only repeat type -1, so these tasks can get alarms.
     */
    private Task addTask(String name, String medicine_name, long a_long, String dose, String remarks) {
        Task task;
        String taskRepInterval = "1";
        int taskRepeatType = 0;
        int taskPriority = 2;
        int interval = 0;
        // The interval text is fixed at "1", so the first branch runs and a zero would still be
        // raised to 1.
        if(!taskRepInterval.equals("")){
            interval = Integer.parseInt(taskRepInterval);
            interval = (interval == 0) ? 1 : interval;
        }else{
            interval = 1;
        }

        long now = Calendar.getInstance().getTimeInMillis();
        long dateDue = a_long;
        long dateCompleted = a_long;


        boolean isCompleted = false;
        boolean reminder = true;
        boolean hasTime = true;

        task = new Task(1, name, isCompleted, taskPriority, 87434, reminder, hasTime, false, taskRepeatType, interval, dateCompleted, now, dateDue, dose, medicine_name, true, remarks, HelperFunctions.convertLongToDatetime(dateDue));
        task.setID(dataSource.getNextID("tasks"));
        dataSource.addTask(task);
        return task;
    }
}
