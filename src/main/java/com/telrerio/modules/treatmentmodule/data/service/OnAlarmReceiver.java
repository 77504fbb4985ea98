package com.telrerio.modules.treatmentmodule.data.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;

/**
 * Receives task alarms. Only alarms set by TaskAlarm.setAlarm carry the task type, so only those
 * post a notification.
 */
public class OnAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper notiHelper = new NotificationHelper();
        Bundle extras = intent.getExtras();
        // Bundle.getInt gives 0 when the task id extra is absent.
        int task_id = extras.getInt("com.welronor.telrerio.TASK_ID");
        String type = extras.getString("TaskType");
        TasksDataSource dataSource = TasksDataSource.getInstance(context);
        // reminder and repeat alarms are sent without a task type
        if ("com.welronor.telrerio.TASK".equals(type)) {
            Task task = dataSource.getTask(task_id);
            Log.e("OnAlarmReceiver", "Create Medicine Notification");
            notiHelper.sendBasicNotification(context,task);
            // Runs after the notification so that the next alarm for each task name is scheduled
            // again. The lock is taken only here, where a service is started to release it.
            WakefulIntentService.acquireStaticLock(context);
            TreatmentHelperFunctions.startTaskButlerService(context);
        }
    }
}
