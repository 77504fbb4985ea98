/*
 * Static utilities for the app. They convert between epoch milliseconds and date strings using
 * numbered pattern codes, snap times to fixed points of the day, format durations as timers, and
 * read and rewrite a comma-separated treatment history kept in MyPrefs under
 * pref_treatments_in_history. Other methods check connectivity, cancel notifications, restyle a
 * Toolbar title, show dialogs and toasts, and migrate preferences when the installed version code
 * changes. All date formatting and parsing uses the device's default time zone and locale.
 * changeToolbarTitle reads assets through MyApplication.getContext(), so it needs
 * MyApplication.onCreate to have run first.
 */
package com.telrerio.naviahelp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HelperFunctions {

    /**
     * A process-wide static with no synchronization, shared by every caller.
     */
    public static String DisplayedFragment;
    /**
     * Always formats with a 24-hour clock and month first, in the default time zone.
     */
    public static String convertLongToDatetime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * Each code picks one format and the checks don't overlap, so at most one branch runs. Any
     * code not listed, such as 0 or 6, returns the empty string. For example, code 4 gives
     * year-month-day with dashes.
     */
    public static String convertLongToDate(long time, int pattern) {
        String toReturn = "";

        if (pattern == 1) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            Date date = new Date(time);
            toReturn = format.format(date);
        }
        if (pattern == 2) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Date date = new Date(time);
            toReturn = format.format(date);
        }
        if (pattern == 3) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date date = new Date(time);
            toReturn = format.format(date);
        }
        if (pattern == 4) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(time);
            toReturn = format.format(date);
        }
        if (pattern == 5) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            Date date = new Date(time);
            toReturn = format.format(date);
        }
        if (pattern == 10) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-dd-MM HH:mm");
            Date date = new Date(time);
            toReturn = format.format(date);
        }

        if (pattern == 12) {
            // Full month name and a 12-hour clock with an AM/PM marker, both taken from the
            // default locale.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");
            Date date = new Date(time);
            toReturn = format.format(date);
        }

        if (pattern == 13) {
            // This pattern has two spaces after the comma, and they appear in the output.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy,  hh:mm a");
            Date date = new Date(time);
            toReturn = format.format(date);
        }
        return toReturn;
    }

    /**
     * Formats today's date as yyyy-MM-dd and tests whether it contains the argument. Because the
     * check is a substring match and not equality, a leading part such as just the year and month
     * also returns true.
     */
    public static Boolean compareAppointmentDate(String date) {
        Boolean result = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = Calendar.getInstance().getTime();
        String date2;
        try {
            date2 = format.format(date1);
        } catch (Exception e) {
            return false;
        }
        if (date2.contains(date)) {
            result = true;
        }
        return result;
    }


    /**
     * Codes not listed here, including 0 and anything above 15, keep the default MM/dd/yyyy
     * HH:mm:ss format. Codes 3 and 4 share a format, and so do 7 and 11.
     */
    public static long convertDateStringTolong(String date, int pattern) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        if (pattern == 1) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
        else if (pattern == 2) {
            format = new SimpleDateFormat("dd/MM/yyyy");
        }
        else if (pattern == 3) {
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        }
        else if (pattern == 4) {
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        }
        else if (pattern == 5) {
            format = new SimpleDateFormat("yyyy/MM/dd");
        }
        else if (pattern == 6) {
            format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        else if (pattern == 7) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        else if (pattern == 8) {
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        }
        else if (pattern == 9) {
            format = new SimpleDateFormat("dd-MM-yyyy");
        }
        else if (pattern == 10) {
            format = new SimpleDateFormat("yyyy-dd-MM HH:mm");
        }
        else if (pattern == 11) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        else if (pattern == 12) {
            format = new SimpleDateFormat("dd MM yyyy hh:mm a");
        }
        else if (pattern == 13) {
            // The trailing 'Z' is matched as literal text, so the parsed fields are read in the
            // default time zone.
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        else if (pattern == 14) {
            format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        }
        else if (pattern == 15) {
            format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        }

        Date dateConverted = null;
        try {
            dateConverted = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateConverted);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If parsing failed, dateConverted is still null at this point.
        long milliseconds = dateConverted.getTime();

        return milliseconds;
    }

    public static void logMessage(Object keyMessage)
    {
        // Concatenating with the empty string turns a null argument into the text "null" instead
        // of throwing.
        Log.d("HelperFunctions", ""+keyMessage);
    }

    /**
     * A connecting network counts as available. Any exception from the connectivity lookup is
     * swallowed, and the method returns false.
     */
    public static boolean isInternetAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        } catch (Exception e) {}
        return false;
    }

    /**
     * Scans the toolbar's direct children and applies the asset font only to the TextView whose
     * text equals the toolbar's current title. If no child matches, nothing changes.
     */
    public static void changeToolbarTitle(Toolbar toolbar, String fontPath)
    {
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            final View view = toolbar.getChildAt(i);
            if (view instanceof TextView)
            {
                // If we found the Toolbar Title, we should customize it !
                final TextView titleTextView = (TextView) view;
                // Loads the font from the application context's assets once for each matching
                // TextView child.
                Typeface titleFont = Typeface.createFromAsset(MyApplication.getContext().getAssets(), fontPath);
                if (titleTextView.getText().equals(toolbar.getTitle()))
                {
                    titleTextView.setTypeface(titleFont);
                }
            }
        }
    }


    /**
     * Returns 0 if either hours or minutes fails to parse. The calendar passed in is modified in
     * place.
     */
    private static long getTimeFromHoursMinutes(Calendar calendar, String key, String hours, String minutes)
    {
        long time = 0;
        try
        {

            // Under lenient Calendar rules, a day-of-month of 0 resolves to the last day of the
            // previous month.
            calendar.set(Calendar.DAY_OF_MONTH, 0);

            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));

            time = calendar.getTimeInMillis();


        } catch(Exception e) {e.printStackTrace();}
        return time;
    }

    /**
     * Cancels the notification with this id through the system NotificationManager.
     */
    public static void clearNotification(int notificationID, Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

    /**
     * The hours part appears only when it is nonzero, and only the seconds are zero-padded. For
     * example, 3725000 ms gives hours 1, minutes 2 and seconds 5, so the result is "1:2:05". 65000
     * ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // The remainder left after whole hours is cast to int before dividing, so minutes always
        // fall in 0–59.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Keeps the calendar day of the date but sets the time to 08:00:00.000 in the default time
     * zone.
     */
    public static Date trim(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 8);

        return calendar.getTime();
    }

    /**
     * Returns local midnight at the start of the same day.
     */
    public static long trimToZero(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Keeps hours and minutes, but zeroes seconds and milliseconds.
     */
    public static long trimSecondsToZero(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static String getDateFromMilliseconds(long value) {
        Date date = new Date(value);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(date);
    }

    /**
     * Uses a 24-hour clock, so 2:05 PM prints as "14:05".
     */
    public static String getHoursAndMinutes(long value) {
        Date date = new Date(value);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    /**
     * Returns the entries exactly as stored, without trimming. An entry is kept only if it is
     * non-blank and splits on "__" into exactly two parts. If the key is missing or blank, the
     * list is empty.
     */
    public static List<String> getTreatmentsInHistory(Context context) {
        List<String> list = new ArrayList<>();
        if(MyPrefs.contains(context, "pref_treatments_in_history"))
        {
            // this is date separated by comma. the value is in pin. 1242-1234__12:00 , 212-1234__03:00
            String treatmentsInHistory = MyPrefs.getString(context, "pref_treatments_in_history", "");
            if(treatmentsInHistory.trim().equals(""))
                return list;

            List<String> values = Arrays.asList(treatmentsInHistory.split(","));
            for(String value : values)
            {
                if(!value.trim().equals(""))
                {
                    String[] innerValues = value.split("__");
                    if(innerValues.length == 2)
                    {
                        //pin of treatment is innerValues[0]
                        //time of treatment is innerValues[1]
                        list.add(value);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Converts a 24-hour time to a 12-hour one. For example, "14:30" becomes "02:30 PM", with the
     * marker text taken from the default locale. Input that can't be parsed returns the empty
     * string.
     */
    public static String convert24Hourto12Hour(String val){
        String _24HourTime = val;
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
        String _12HourTime = "";
        try {
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            _12HourTime = _12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            return "";
        }
        return _12HourTime;
    }

    /**
     * Removes every entry whose pin matches and saves the rest. The returned list comes from the
     * stored value before the removal, so it still includes the removed entries.
     */
    public static List<String> deleteTreatmentFromHistory(Context context, String pinFromPrefs) {
        List<String> treatmentHistoryList = new ArrayList<>();
        String activeValue = "";
        if(MyPrefs.contains(context, "pref_treatments_in_history"))
        {
            String treatmentsInHistory = MyPrefs.getString(context, "pref_treatments_in_history", "");
            treatmentHistoryList = Arrays.asList(treatmentsInHistory.split(","));
            for(String li : treatmentHistoryList)
            {
                String[] values = li.split("__");

                if(values.length != 2)
                    continue;
                String pinName = values[0];
                String timerStart = values[1];

                if(pinName.equals(pinFromPrefs))
                {
                    continue;
                }else{
                    String newValue = pinName + "__" + timerStart;
                    // Each kept entry is prefixed with a comma, so the saved value starts with
                    // one. getTreatmentsInHistory skips the blank segment this creates.
                    activeValue = activeValue + "," + newValue;
                }
            }
            // Malformed entries are dropped from the saved value; the others are rebuilt from their
            // parts as they were.
            MyPrefs.putString(context, "pref_treatments_in_history", activeValue);
        }
        return treatmentHistoryList;
    }

    /**
     * Posts the work to the UI thread, so callers on background threads can use it.
     */
    public static void displayDialog(Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog on an activity that is finishing would fail, so the dialog is
                // skipped in that case.
                if(!activity.isFinishing())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message)
                            .setPositiveButton("OK", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    public static void displayToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Compares the installed version code with the one saved in MyPrefs. If they are equal, it
     * returns without doing anything. Otherwise it migrates user preferences only on an upgrade
     * from a known version, then saves the new code. A downgrade or a first install just saves the
     * code.
     */
    public static void checkFirstRun(Activity activity) {
        int versionCode = 0;
        try {
            // If the package lookup fails, versionCode stays 0. That differs from any saved value
            // of -1, so the saved code is overwritten with 0.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int savedVersionCode = MyPrefs.getInt(activity, "version_code", -1);

        // Check for first run or upgrade
        if (versionCode == savedVersionCode) {
            // This is just a normal run
            return;
        }
        // -1 means a new install (or the user cleared the shared preferences)
        if (savedVersionCode != -1 && versionCode > savedVersionCode) {
            // This is an upgrade
            MyPrefs.putString(activity, "PREF_MAIN_USER", MyPrefs.getString(activity, "phone_id", ""));
            MyPrefs.putString(activity, "pref_pin", MyPrefs.getString(activity, "pref_pin", ""));
            MyPrefs.putString(activity, "PREF_MAIN_USER_NAME", MyPrefs.getString(activity, "pref_first_name", ""));
        }

        // Update the shared preferences with the current version code
        MyPrefs.putInt(activity, "version_code", versionCode);
    }
}
