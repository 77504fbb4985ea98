/*
 * Builds and posts the medication reminder for a due task, then records adherence for that
 * treatment. createNotification merges every other task of the same treatment due at the same
 * moment into one message and gives all their ids to the TAKEN, MISSED and swipe-to-snooze
 * receivers. It also sets an alarm for the treatment's next upcoming task and posts the
 * notification under the task's id. Next it seeds the per-treatment LastSync preference if empty
 * and calls push_treatment_status, which walks the treatment's tasks by date and writes TAKEN or
 * MISSED adherence entries for tasks due after LastSync. The public static builder is replaced on
 * every notification.
 */
package com.telrerio.modules.treatmentmodule.data.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.receiver.MissedButton;
import com.telrerio.modules.treatmentmodule.data.receiver.SnoozeSwitchButtonListener;
import com.telrerio.modules.treatmentmodule.data.receiver.TakenButton;
import com.telrerio.modules.treatmentmodule.ui.CurrentTreatments;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

public class NotificationHelper {

    public static NotificationCompat.Builder builder;
    private NotificationManager notificationManager;


    /**
     * Public entry point; createNotification ignores a null task.
     */
    public void sendBasicNotification(Context context, Task task) {
        createNotification(context, task);
    }

    /**
     * Saves the current task first so the date-sorted query below sees its latest state. A break
     * in the inner loop skips only the rest of that date group, while force also stops the outer
     * loop. Only tasks with a settled status get an entry.
     */
    private void push_treatment_status(Context context, String treatmentName, String LastSync,Task task) {

        TasksDataSource dataSource = TasksDataSource.getInstance(context);
        dataSource.updateTask(task);

        TreeMap<String, ArrayList<Task>> data = TreatmentHelperFunctions.getTasksSortedByDate(context, treatmentName);
        boolean force = false;
        for (String datetime : data.keySet()) {
            if (force) {
                break;
            }
            ArrayList<Task> tasks = data.get(datetime);
            JSONArray medicineArray = new JSONArray();

            for (Task task1 : tasks) {

                task1.getgID();
                String status;

                Log.d("NotificationHelper", "Time: " + HelperFunctions.convertLongToDatetime(task1.getDateDue()));


                // repeatType above 0 means the task was snoozed at least once: completed counts as
                // TAKEN, five or more snoozes without completion as MISSED, and a lower count
                // leaves it pending.
                if (task1.getRepeatType() > 0) {
                    if (task1.isCompleted()) {
                        status = "TAKEN";
                    } else {
                        if (task1.getRepeatType() >= SnoozeSwitchButtonListener.MAX_NUMBER_SNOOZE_ALLOWED) {
                            status = "MISSED";
                        } else {
                            //still snoozed fewer than the allowed number of times
                            break;
                        }
                    }
                } else {
                    // A task due later than now ends the whole walk.
                    if (task1.getDateDue() > System.currentTimeMillis() ){
                        //finish sync offline data to backend
                        Log.d("NotificationHelper", "Finish offline Sync");
                        force = true;
                        break;
                    }
                    // An ongoing task is still waiting for an answer; once it is 24 hours past due
                    // (3600 * 24 * 1000 = 86400000 ms) the flag is cleared and saved, so a later
                    // walk records it.
                    if (task1.isOngoing()) {
                        Log.d("NotificationHelper", "Task of treatment:" + task1.getName() + " is ongoing: " + task1.getID());

                        if (task1.getDateDue() + 3600 * 24 * 1000L <= System.currentTimeMillis()) {
                            task1.setIsOngoing(false);
                            dataSource.updateTask(task1);
                        }
                        break;
                    }
                    if (task1.isCompleted()) {
                        status = "TAKEN";
                    } else {
                        status = "MISSED";
                    }
                }
                String medicineRemarks = task1.getNotes();
                String medicineID = task1.getgID().split(" ")[0];
                String medicineName = task1.getgID();

                String adherence_time = HelperFunctions.convertLongToDatetime(task1.getDateDue());

                // When the preference was empty, createNotification has already stored the
                // formatted time for 0L here.
                long IgnoreTime = HelperFunctions.convertDateStringTolong(LastSync, 0);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(task1.getDateDue());
                // Milliseconds are dropped before comparing, and only tasks due strictly after
                // LastSync get an adherence entry.
                calendar.set(Calendar.MILLISECOND,0);


                if (calendar.getTimeInMillis() > IgnoreTime) {
                        TreatmentHelperFunctions.createAdherenceEntry(task1, status, medicineRemarks, medicineID, medicineName, adherence_time, context);
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds as dd/MM/yyyy in the device's default time zone.
     */
    public String millisToDate(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        Date date = new Date(milliSeconds);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        return sdf.format(date);

    }

    /**
     * Like millisToDate but gives 24-hour HH:mm.
     */
    public String millisToTime(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        Date date = new Date(milliSeconds);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return sdf.format(date);

    }


    private void createNotification(final Context context, Task task) {
        if (task == null)
            return;
          Log.i("createNotification","Medicine Name = "+task.getNotes());
        Log.d("NotificationHelper", "entering create notification for " + task.getgID());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String time = simpleDateFormat.format(new Date(task.getDateDue()));
        Log.e("Time-Damn", "Task Name --> " + task.getName());
        Log.e("Time-Damn", "Time of alarm --> " + time);
        ArrayList<Integer> taskIds = new ArrayList<>();
        taskIds.add(task.getID());
        // Tasks merged into an earlier notification were marked completed there, so if their own
        // alarm fires they return here without a second notification.
        if (task.isCompleted()) {
            return;
        }
        final TasksDataSource dataSource = TasksDataSource.getInstance(context);
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");

        Calendar current = Calendar.getInstance();
        List<Task> allTasks = dataSource.getAllTasks();
        String message = "Please take " + task.getgID() + " of " + task.getNotes();
        // The literal "Please Select" counts as no remark, so only real remarks are appended after
        // a colon.
        if (!(task.getRemarks().equals("Please Select"))) {
            message = message + " : " + task.getRemarks();
        }
        Task nextNearest = null;
        Long timeLong = 0L;
        boolean shouldSendHistory = true;
        // One pass over tasks of the same treatment name does three jobs: it merges those due at
        // the same moment, clears shouldSendHistory if any is still due later, and tracks the
        // nearest upcoming due time.
        for (Task t : allTasks) {
            if (!t.equals(task) && t.getName().equals(task.getName())) {
                // Merging requires gID and notes that are neither null nor the text "null".
                if (t.getDateDue() == task.getDateDue() && (t.getgID() != null) && !(t.getgID().equals("null"))) {
                    if (t.getNotes() != null && !(t.getNotes().equals("null"))) {
                        HelperFunctions.logMessage("adding to message now...");
                        message += "\nPlease take " + t.getgID() + " of " + t.getNotes();
                        if (!(t.getRemarks().equals("Please Select"))) {
                            message += ":" + t.getRemarks();
                        }
                        // Merged tasks are marked completed and ongoing: completed stops their own
                        // notification, and ongoing makes the adherence walk wait until the TAKEN,
                        // MISSED or snooze receiver clears it.
                        t.setIsCompleted(true);
                        t.setIsOngoing(true);
                        dataSource.updateTask(t);
                        taskIds.add(t.getID());
                    }
                }

                // History is sent only when no other task of this treatment is due after now, that
                // is, when this reminder is for the last remaining dose.
                if (t.getDateDue() > System.currentTimeMillis()) {
                    shouldSendHistory = false;
                }
                // Keeps the smallest due time among tasks that have one and are not past due: with
                // candidates at 09:00 and 08:00 in either order, the 08:00 task wins.
                if (nextNearest == null && t.hasDateDue() && !t.isPastDue()) {
                    timeLong = t.getDateDue();
                    nextNearest = t;
                } else if (timeLong > t.getDateDue() && t.hasDateDue() && !t.isPastDue()) {
                    timeLong = t.getDateDue();
                    nextNearest = t;
                }
            }
        }
        if (nextNearest != null) {
            HelperFunctions.logMessage("task name created -> " + nextNearest.getName());
            TaskAlarm taskAlarm = new TaskAlarm();
            taskAlarm.setAlarm(context, nextNearest);
        }

        task.setCategory(task.getID());
        dataSource.updateTask(task);

        Intent takenIntent = new Intent(context, TakenButton.class);
        Intent snoozeIntent = new Intent(context, SnoozeSwitchButtonListener.class);
        Intent missedIntent = new Intent(context, MissedButton.class);
        snoozeIntent.putExtra("com.welronor.telrerio.TASK_ID", task.getID());
        snoozeIntent.putExtra("com.welronor.telrerio.TASK_IDS", taskIds);
        snoozeIntent.putExtra("com.welronor.telrerio.TASK_NOTIFICATION_ID", task.getID());
        snoozeIntent.putExtra("com.welronor.telrerio.TASK_SEND_TO_HISTORY", shouldSendHistory);

        takenIntent.putExtra("com.welronor.telrerio.TASK_ID", task.getID());
        takenIntent.putExtra("com.welronor.telrerio.TASK_IDS", taskIds);
        takenIntent.putExtra("com.welronor.telrerio.TASK_SEND_TO_HISTORY", shouldSendHistory);
        takenIntent.putExtra("com.welronor.telrerio.TASK_NOTIFICATION_ID", task.getID());

        missedIntent.putExtra("com.welronor.telrerio.TASK_ID", task.getID());
        missedIntent.putExtra("com.welronor.telrerio.TASK_IDS", taskIds);
        missedIntent.putExtra("com.welronor.telrerio.TASK_SEND_TO_HISTORY", shouldSendHistory);
        missedIntent.putExtra("com.welronor.telrerio.TASK_NOTIFICATION_ID", task.getID());

        Log.e("createNotification", "SnoozeIntent requestCode for task:" + task.getName() + " is->" + task.getID());
        Log.e("createNotification", "TakenIntent requestCode for task:" + task.getName() + " is->" + task.getID());

        // The three broadcasts share request code task.getID() but target different receiver
        // classes, so they stay distinct PendingIntents; FLAG_CANCEL_CURRENT replaces an earlier
        // one with the same class and code, so the new id list and history flag arrive.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, task.getID(), snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent takenPendingIntent = PendingIntent.getBroadcast(context, task.getID(), takenIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent missedPendingIntent = PendingIntent.getBroadcast(context, task.getID(), missedIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder = new NotificationCompat.Builder(context);


        Intent intent = new Intent(context, CurrentTreatments.class);

        intent.putExtra("treatment_name", task.getName());
        intent.putExtra("TaskId", task.getID());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping opens CurrentTreatments for this treatment; CLEAR_TOP with SINGLE_TOP reuses a
        // running instance instead of stacking a new one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, task.getID(), intent, PendingIntent.FLAG_CANCEL_CURRENT);


        builder.setContentIntent(pendingIntent);

        // The delete intent fires when the user swipes the notification away, which sends the
        // dismissal to the snooze receiver.
        builder.setDeleteIntent(deletePendingIntent);
        builder.setTicker(task.getName());
        builder.setSmallIcon(R.drawable.app_icon);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        builder.setLargeIcon(icon);
        builder.setAutoCancel(true);
        builder.setContentTitle(task.getName() + " : Time For Medication");
        builder.setContentText("Slide down to log entry/Swipe to snooze");
        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(ring);
        builder.addAction(R.drawable.tick_g, "TAKEN", takenPendingIntent);
        builder.addAction(R.drawable.cross_red_23x23, "MISSED", missedPendingIntent);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        String channelId = "300";
        // Must match the channel id created below; on Android 8.0 and later a notification posted
        // to a channel that does not exist is not shown.
        builder.setChannelId(channelId);
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= 21) {
            // Hide the small icon shown next to the large icon
            int closeButtonId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            // getIdentifier returns 0 when the platform has no such view id, and then the views
            // are left as they are; each RemoteViews field can be null and is checked on its own.
            if (closeButtonId != 0) {
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(closeButtonId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(closeButtonId, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(closeButtonId, View.INVISIBLE);
                }

            }
        }


        // Set on the built Notification: default sound and vibration, plus a red light blinking
        // 300 ms on and 1450 ms off.
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.RED;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1450;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String id = "300";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // notification channels exist from Android 8.0
            String name = "ChatNotificationChannel";  // channel name
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists does not fail, so this can run on every
            // notification; it must come before notify.
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Log.d("NotificationHelper", "displaying notification for " + task.getgID());
        HelperFunctions.logMessage("notification Id shown -> " + task.getID());
        Log.e("createNotification", "notification id is" + task.getName() + " is->" + task.getID());
        // The task id is also the notification id, the same id the receivers pass to
        // HelperFunctions.clearNotification and that cancelNotification takes.
        notificationManager.notify(task.getID(), notification);


        String treatmentName = task.getName();
        Log.d("NotificationHelper", treatmentName);
        // LastSync is kept per treatment under the treatment name plus "LastSync"; an empty value
        // is replaced by the formatted time for 0L and saved, so the walk always gets a non-empty
        // string.
        String lastupdateTime = MyPrefs.getString(context, treatmentName + "LastSync", "");
        if (lastupdateTime.equals("")) {
            lastupdateTime = HelperFunctions.convertLongToDatetime(0L);
            MyPrefs.putString(context, treatmentName + "LastSync", lastupdateTime);
        }
        push_treatment_status(context, task.getName(), lastupdateTime, task);

    }

    /**
     * The request code is the id and the flags are 0, so an existing matching PendingIntent is
     * returned with its original extras instead of being updated.
     */
    PendingIntent getPendingIntent(Context context, int idNumber) {
        Intent Intent = new Intent(context, CurrentTreatments.class)
                .putExtra("com.welronor.telrerio.TASK_ID", idNumber);
        return PendingIntent.getActivity(context, idNumber, Intent, 0);
    }

    NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels the notification posted under this id; createNotification posts under the task id.
     */
    public void cancelNotification(Context context, int id) {
        getNotificationManager(context).cancel(id);
    }
}
