/*
 * Broadcast receiver that NotificationHelper sets as a reminder's delete intent, so swiping the
 * notification away snoozes every task in its TASK_IDS extra. Each task's repeatType works as a
 * snooze counter: it is incremented, the task is moved to 15 minutes from now, marked not ongoing
 * and not completed, and saved. One alarm is re-armed for the group. Tasks whose count reaches the
 * limit are sent to history when the TASK_SEND_TO_HISTORY extra is true.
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
import com.telrerio.modules.treatmentmodule.data.service.TaskAlarm;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

public class SnoozeSwitchButtonListener extends BroadcastReceiver {
    /**
     * 1000 * 60 * 15 = 900000 ms, fifteen minutes.
     */
    public static final int SNOOZE_DURATION_MILLISECONDS = 1000*60*15;
    /**
     * The incremented counter is compared with this, so the first four swipes each re-arm an alarm
     * and the fifth brings the count to 5 and ends snoozing; NotificationHelper also records an
     * uncompleted task at this count as MISSED.
     */
    public static final int MAX_NUMBER_SNOOZE_ALLOWED = 5;
    /**
     * Holds the count of the task processed last and is overwritten on each loop pass.
     */
    public int snoozeCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        new AppPreference(context).setRepeatStatus(true);
        Bundle bundle = intent.getExtras();
        ArrayList<Integer> taskIds = bundle.getIntegerArrayList("com.welronor.telrerio.TASK_IDS");

        if (taskIds == null)
            return;

        // Computed once, so every snoozed task gets the same due time and the next notification
        // can merge those of one treatment again.
        long newTime = System.currentTimeMillis() + SNOOZE_DURATION_MILLISECONDS;
        boolean alarmSet = false;
        for (int i = 0; i < taskIds.size(); i++) {
            int taskId = taskIds.get(i);
            TasksDataSource dataSource = TasksDataSource.getInstance(context);
            Task task = dataSource.getTask(taskId);

            int notificationId = task.getID();
            task.setIsOngoing(false);
            HelperFunctions.clearNotification(notificationId,context);
            snoozeCount = task.getRepeatType();
            snoozeCount = snoozeCount + 1;
            task.setRepeatType(snoozeCount);

            System.out.println("snooze class task id -> " + taskIds.get(i));

            task.setIsCompleted(false);
            task.setDateDue(newTime);
            dataSource.updateTask(task);
            // Only the first task still under the limit re-arms an alarm. The others share its due
            // time and are merged into that notification. No alarm is set once the count reaches 5.
            if (!alarmSet && snoozeCount < MAX_NUMBER_SNOOZE_ALLOWED) {
                TaskAlarm taskAlarm = new TaskAlarm();
                taskAlarm.setAlarm(context, task);
                alarmSet = true;
            }


            String medicineID = task.getgID().split(" ")[0];
            int MedId = 0;
            try {
                MedId = Integer.parseInt(medicineID);
            } catch (Exception e) {

            }
            String medicineName = task.getgID();
            String medicineRemarks = task.getNotes();



            // A task that reaches the limit is handled here, and ids after it are still
            // processed.
            if(snoozeCount>=MAX_NUMBER_SNOOZE_ALLOWED) {
                HelperFunctions.logMessage("exceeded the number of allowed snoozes");
                boolean sendToHistory = bundle.getBoolean("com.welronor.telrerio.TASK_SEND_TO_HISTORY");
                System.out.println("snooze - should send treatment to history -> " + sendToHistory);
                if(sendToHistory) {
                    TreatmentHelperFunctions.sendTreatmentToHistory(task, context);
                }
                continue;
            }
        }
    }
}
