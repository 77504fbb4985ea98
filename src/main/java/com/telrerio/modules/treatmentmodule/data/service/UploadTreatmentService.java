/*
 * Turns each treatment's elapsed tasks into adherence entries. onHandleIntent walks the treatment
 * list in reverse, makes sure each treatment has a stored "LastSync" cutoff, and passes it to
 * push_treatment_status. That method visits the treatment's tasks date group by date group and
 * classifies each settled task as TAKEN or MISSED. It hands the task to
 * TreatmentHelperFunctions.createAdherenceEntry when its due time is after the cutoff. Along the
 * way it clears the ongoing flag of tasks more than a day past due and saves them through
 * TasksDataSource.
 */
package com.telrerio.modules.treatmentmodule.data.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.receiver.SnoozeSwitchButtonListener;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class UploadTreatmentService extends IntentService {

    /**
     * Refers to the service itself; IntentService is a Context, so every preference, database and
     * helper call here uses it.
     */
    Context context = this;

    public UploadTreatmentService() {
        super("UploadTreatmentService");
    }

    public UploadTreatmentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The true flag is passed through to the helper as is; an entry may carry extra text after
        // a "__" separator, which the loop strips.
        ArrayList<String> treatmentNames = TreatmentHelperFunctions.getTreatmentNamesAndTimes(context, true);
        // Reversing changes only the order in which treatments are processed; each treatment is
        // handled independently.
        Collections.reverse(treatmentNames);
        for(int i=0;i<treatmentNames.size();i++) {
            String treatmentName;
            // Both branches take the text before the first "__", so an entry without the separator
            // is used whole as the treatment name.
            if (treatmentNames.get(i).split("__").length>1)
                treatmentName = treatmentNames.get(i).split("__")[0];
            else
                treatmentName = treatmentNames.get(i).split("__")[0];

            Log.d("UploadTreatment","Treatment name is "+treatmentName);

            // The cutoff is stored per treatment under the name plus "LastSync"; an empty value
            // means no cutoff has been saved yet.
            String lastsync=MyPrefs.getString(context,treatmentName+"LastSync","");
            if (lastsync.equals(""))
            {
                // Saving the epoch-0 datetime means later runs read the same cutoff string instead
                // of an empty one.
                lastsync=HelperFunctions.convertLongToDatetime(0L);
                MyPrefs.putString(context,treatmentName+"LastSync",lastsync);
            }
            push_treatment_status(treatmentName,lastsync);
        }
    }

    /**
     * Tasks come from a TreeMap, so date groups are visited in the natural order of their keys;
     * lastsync is fixed for the whole call, so every task here is compared with the same cutoff.
     */
    private void push_treatment_status(String treatmentName,String lastsync) {
        TasksDataSource tasksDataSource = TasksDataSource.getInstance(context);
        TreeMap<String, ArrayList<Task>> treeMap = TreatmentHelperFunctions.getTasksSortedByDate(context, treatmentName);
        for (String key : treeMap.keySet()) {
            ArrayList<Task> alphaTasks = treeMap.get(key);

            for (Task task : alphaTasks) {
                String isCompleted = "";

                //only computing ongoing and passed tasks

                if (task.getRepeatType() > 0) {
                    if (task.isCompleted()) {
                        isCompleted = "TAKEN";
                    } else if (task.getRepeatType() >= SnoozeSwitchButtonListener.MAX_NUMBER_SNOOZE_ALLOWED) {
                        isCompleted = "MISSED";
                    } else {
                        // This break leaves only the inner loop: the rest of this date group is
                        // skipped, but the next date key is still processed. A task with a
                        // positive repeat type that is neither completed nor at the snooze limit
                        // is not reported.
                        break;
                    }
                } else {

                    // A task due in the future ends its date group, as does an ongoing one below;
                    // only past tasks that are not ongoing fall through to be classified.
                    if (task.getDateDue() > System.currentTimeMillis()) {
                        Log.d("UploadTreatment", "Finish offline Sync");
                        break;

                    } else if (task.isOngoing()) {
                        //if task is still ongoing and time elapsed then mark it as off going
                        if (task.getDateDue() + 86400000l <= System.currentTimeMillis()) {
                            // 86400000 ms is 24 hours: a task due at 09:00 is cleared at 09:00 the
                            // next day or later, and the change is written back through
                            // TasksDataSource.
                            task.setIsOngoing(false);
                            tasksDataSource.updateTask(task);
                        }
                        // Ongoing tasks are never reported, whether or not the flag was just
                        // cleared; they end this date group.
                        break;
                    }
                    isCompleted = task.isCompleted() ? "TAKEN" : "MISSED";
                }
                String notes = task.getNotes();
                // gID keeps only the text before the first space of the task's gID, while
                // medicinename keeps the full value.
                String gID = task.getgID().split(" ")[0];
                String medicinename = task.getgID();
                String dueDate = HelperFunctions.convertLongToDatetime(task.getDateDue());
                long lastsynctime= HelperFunctions.convertDateStringTolong(lastsync,0);
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(task.getDateDue());
                currentDate.set(Calendar.MILLISECOND, 0);

                // The comparison is strict, so a task due exactly at the cutoff second is not
                // recorded again; dropping milliseconds first keeps sub-second parts from tipping
                // that comparison.
                if(currentDate.getTimeInMillis()>lastsynctime)
                    TreatmentHelperFunctions.createAdherenceEntry(task,isCompleted,notes,gID,medicinename,dueDate,context);
            }
        }
    }


}
