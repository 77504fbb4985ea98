/*
 * Broadcast receiver for a reminder notification's TAKEN action. For every task id in the TASK_IDS
 * extra it clears the notification posted under that id, marks the task completed and no longer
 * ongoing, resets the repeatType snooze counter and the repeating flag, and saves it. When the
 * TASK_SEND_TO_HISTORY extra is true it also sends the treatment to history. It matches the MISSED
 * receiver except that completed is set to true.
 */
package com.telrerio.modules.treatmentmodule.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.data.AppPreference;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

public class TakenButton extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new AppPreference(context).setRepeatStatus(false);
        Bundle extras = intent.getExtras();
        ArrayList<Integer> taskIds = extras.getIntegerArrayList("com.welronor.telrerio.TASK_IDS");
        if (taskIds == null)
            return;
        for (int i = 0; i < taskIds.size(); i++) {
            int taskId = taskIds.get(i);
            TasksDataSource datasouce = TasksDataSource.getInstance(context);
            Task task = datasouce.getTask(taskId);


            HelperFunctions.clearNotification(task.getID(), context);
            System.out.println("taken class task id -> " + taskIds.get(i));

            task.setIsOngoing(false);
            task.setIsCompleted(true);
            task.setRepeatType(0);
            task.setIsRepeating(false);
            datasouce.updateTask(task);

            // The first space-separated token of gID is parsed as a number, so "5 mg" gives 5; a
            // non-numeric token leaves MedId at 0 instead of ending the loop.
            String medicineID = task.getgID().split(" ")[0];
            int MedId = 0;
            try {
                MedId = Integer.parseInt(medicineID);
            } catch (Exception e) {

            }
            String medicineName = task.getgID();
            String medicineRemarks = task.getNotes();

            boolean sendToHistory = extras.getBoolean("com.welronor.telrerio.TASK_SEND_TO_HISTORY");
            System.out.println("taken class - should send treatment to history -> " + sendToHistory);
            if(sendToHistory)
                TreatmentHelperFunctions.sendTreatmentToHistory(task, context);
        }
    }

}
