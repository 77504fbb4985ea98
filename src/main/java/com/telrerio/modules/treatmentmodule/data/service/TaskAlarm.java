/*
 * Schedules and cancels one-shot, device-waking broadcasts to OnAlarmReceiver through
 * AlarmManager, with the task ID as request code. Pending-intent matching ignores extras, so all
 * alarms built here for one task ID share one slot: setting any of them replaces the earlier time
 * and, with FLAG_UPDATE_CURRENT, its extras. Only setAlarm adds the task-type extra
 * OnAlarmReceiver needs to post a notification; setRepeatingAlarm, setReminder and
 * setProcrastinatorAlarm move due times or set alarms without it. cancelAlarm rebuilds each
 * variant so whichever is pending gets removed.
 */
package com.telrerio.modules.treatmentmodule.data.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskAlarm {

	public static final int REPEATING_ALARM = 1;
	public static final int PROCRASTINATOR_ALARM = 2;

	/**
	 * Extra key whose value, "alarm_time" or "reminder_time", names the preference that set the
	 * delay.
	 */
	private static final String ALARM_EXTRA = "com.heathapp.telrerio.TaskAlarm";

	public TaskAlarm() {
	}

	public void setAlarm(Context context, Task task) {
		System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		System.currentTimeMillis();
        Intent intent = new Intent(context, OnAlarmReceiver.class);
		intent.putExtra("com.welronor.telrerio.TASK_ID", task.getID());
        intent.putExtra("TaskType","com.welronor.telrerio.TASK");
        // The task ID is both the request code and the extra OnAlarmReceiver reads back with
        // getInt.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        System.currentTimeMillis();
        // RTC_WAKEUP wakes the device so the alarm is delivered at the due time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, task.getDateDue(), pendingIntent);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String due = sdf.format(new Date(task.getDateDue()));

        Log.e("Time-Damn", "Task Name --> " + task.getName());
        Log.e("Time-Damn", "Time of alarm --> " + due);
    }

	/**
	 * When the due date has passed, steps it forward by the repeat interval until it is in the
	 * future, saves it as not completed and sets no alarm. When it is still ahead, sets an alarm
	 * one interval after it and leaves the stored task unchanged. Example: due 10:00, now 10:03,
	 * type 0, interval 1 gives a new due time of 10:04. Any repeat type other than 0, 1, 3, 4 or
	 * 5, including 2, steps by days.
	 */
	public Task setRepeatingAlarm(Context context, int task_id) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent;
		Task task;
		Calendar cal;

		// get task's repeat parameters
		TasksDataSource dataSource = TasksDataSource.getInstance(context);
		task = dataSource.getTask(task_id);
		cal = (Calendar) task.getDateDueCal().clone();

		int unit = Calendar.DAY_OF_YEAR;
		switch (task.getRepeatType()) {
			case 0:
				unit = Calendar.MINUTE;
				break;
			case 1:
				unit = Calendar.HOUR_OF_DAY;
				break;
			case 3:
				unit = Calendar.WEEK_OF_YEAR;
				break;
			case 4:
				unit = Calendar.MONTH;
				break;
			case 5:
				unit = Calendar.YEAR;
				break;
			default:
				break;
		}

		if (cal.getTimeInMillis() <= System.currentTimeMillis()) {

			// task's due date is in the past

			// find next future repeat date
			while (cal.getTimeInMillis() <= System.currentTimeMillis()) {
				cal.add(unit, task.getRepeatInterval());
			}

			// update database
			task.setDateDue(cal.getTimeInMillis());
			task.setDateModified(System.currentTimeMillis());
			task.setIsCompleted(false);

			dataSource.updateTask(task);

		} else {

			// due date is still ahead; schedule the alarm one repeat interval after it
			cal.add(unit, task.getRepeatInterval());

			pendingIntent = getPendingIntent(context, task.getID());
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}

		return task;
	}

	public void setProcrastinatorAlarm(Context context, int task_id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Delay in minutes from the alarm_time preference, 15 when unset; a non-numeric value
		// makes parseInt throw.
		String alarmMin = prefs.getString("alarm_time", "15");

		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, Integer.parseInt(alarmMin));
		long dateDue = now.getTimeInMillis();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent;

		Intent intent = new Intent(context, OnAlarmReceiver.class);
		intent.putExtra("com.welronor.telrerio.TASK_ID", task_id)
				.putExtra(ALARM_EXTRA, "alarm_time");

		pendingIntent = PendingIntent.getBroadcast(context, task_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, dateDue, pendingIntent);
	}

	public void setReminder(Context context, int task_id) {
		TasksDataSource dataSource = TasksDataSource.getInstance(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		Task task = dataSource.getTask(task_id);
		Calendar cal = task.getDateDueCal();
		boolean alarm_reminder = task.hasFinalDateDue();
		int unit, interval;

		// Tasks with a final due date get a minute-based alarm, the rest an hour-based reminder.
		if (alarm_reminder) {

			// step the alarm forward by the preferred number of minutes
			unit = Calendar.MINUTE;
			interval = Integer.parseInt(prefs.getString("alarm_time", "15"));

		} else {

			// step the reminder forward by the preferred number of hours
			unit = Calendar.HOUR;
			interval = Integer.parseInt(prefs.getString("reminder_time", "6")); // reminder interval
		}

		// calculate when to set alarm / reminder
		do {
			cal.add(unit, interval);
		} while (cal.getTimeInMillis() < System.currentTimeMillis());

		Intent intent = new Intent(context, OnAlarmReceiver.class);
		intent.putExtra("com.welronor.telrerio.TASK_ID", task_id)
				.putExtra(ALARM_EXTRA, (alarm_reminder) ? "alarm_time" : "reminder_time");

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Builds the task-ID intent without extras; it still matches any alarm set here for that ID,
	 * since extras don't affect matching.
	 */
	private PendingIntent getPendingIntent(Context context, int task_id) {
		PendingIntent pendingIntent;
		Intent intent;

		intent = new Intent(context, OnAlarmReceiver.class);
		intent.putExtra("com.welronor.telrerio.TASK_ID", task_id);
		pendingIntent = PendingIntent.getBroadcast(context, task_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	public void cancelNotification(Context context, int task_id) {
		NotificationHelper nh = new NotificationHelper();
		nh.cancelNotification(context, task_id);
	}

	/**
	 * For the plain, reminder and alarm_time variants in turn, cancels the alarm in AlarmManager
	 * and then the pending intent itself.
	 */
	public void cancelAlarm(Context context, int task_id) {
		PendingIntent pendingIntent = getPendingIntent(context, task_id);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();

		// also remove any reminders/procrastinator alarms
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		intent.putExtra("com.welronor.telrerio.TASK_ID", task_id).putExtra(ALARM_EXTRA, "reminder_time");
		pendingIntent = PendingIntent.getBroadcast(context, task_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();

		intent = new Intent(context, OnAlarmReceiver.class);
		intent.putExtra("com.welronor.telrerio.TASK_ID", task_id).putExtra(ALARM_EXTRA, "alarm_time");
		pendingIntent = PendingIntent.getBroadcast(context, task_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}


}
