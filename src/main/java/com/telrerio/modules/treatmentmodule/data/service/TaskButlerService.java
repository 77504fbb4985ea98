/*
 * Compares every task with every other, so the work grows with the square of the task count, and
 * skips a task when another of the same name is due now or later and strictly earlier than it. A
 * task that remains is passed to TaskAlarm.setAlarm only if it is not yet due and its repeat type
 * isn't -1. Two same-name tasks with equal due times are both scheduled, since only a strictly
 * earlier one causes a skip.
 */
package com.telrerio.modules.treatmentmodule.data.service;

import android.content.Intent;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.data.AppPreference;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules an alarm for the earliest upcoming task of each name.
 */
public class TaskButlerService extends WakefulIntentService {

	@Override
	protected void onHandleIntent(Intent intent) {
		
		TasksDataSource dataSource = TasksDataSource.getInstance(this);
		TaskAlarm alarm = new TaskAlarm();
		List<Task> tList = dataSource.getAllTasks();

		Log.e("regular alarms", "periodic refresh running...");


		for (Task movingTask: tList){
			boolean skip = false;
			for (Task compareTask: tList){
				if(!compareTask.equals(movingTask)){
					if(compareTask.getDateDue() >= Calendar.getInstance().getTimeInMillis()){
						if (compareTask.getName().equals(movingTask.getName())){
							if (compareTask.getDateDue() < movingTask.getDateDue()){
								skip = true;

							}
						}
					}

				}
			}
			if(!skip){

				AppPreference appPreference = new AppPreference(getApplicationContext());
				appPreference.isRepeatingStatus();

				if(movingTask.getDateDue() >= Calendar.getInstance().getTimeInMillis() && movingTask.getRepeatType() != -1){
					alarm.setAlarm(this, movingTask);
				}
			}
		}
		super.onHandleIntent(intent);
	}

}
