/*
 * Broadcast receiver for a reminder notification's MISSED action. For every task id in the
 * TASK_IDS extra it clears the notification with that id, marks the task neither ongoing nor
 * completed, resets its repeat fields, saves it, and sends the treatment to history when the
 * TASK_SEND_TO_HISTORY extra is true. If there is no id list, only the repeat-status preference
 * changes.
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

public class MissedButton extends BroadcastReceiver {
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


            HelperFunctions.clearNotification(task.getID(),context);
            System.out.println("missed class task id -> " + taskIds.get(i));
            task.setIsOngoing(false);
            task.setIsCompleted(false);
            // repeatType is the snooze counter that the snooze receiver increments; with it back
            // at 0, NotificationHelper's adherence walk judges the task by completion alone, so a
            // past-due task saved here is recorded as MISSED.
            task.setRepeatType(0);
            task.setIsRepeating(false);
            datasouce.updateTask(task);
            boolean sendToHistory = extras.getBoolean("com.welronor.telrerio.TASK_SEND_TO_HISTORY");
            System.out.println("missed class - should send treatment to history -> " + sendToHistory);
            if(sendToHistory)
                TreatmentHelperFunctions.sendTreatmentToHistory(task, context);
        }
    }
}
