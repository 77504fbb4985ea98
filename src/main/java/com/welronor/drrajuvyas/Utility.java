/*
 * Logs the signed-in user out: while a progress dialog is shown, it clears the stored prefs,
 * writes back a few flags and the app's version code, empties the local treatment tables and stops
 * the XMPP chat, in that order.
 */
package com.welronor.drrajuvyas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;

import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.chat_module.XmppChatDelegate;

/**
 * Session helpers shared by the screens that log the user out (the logout menu item and an
 * expired auth token).
 */
public class Utility {

    public static void logoutTasks(Activity activity) {

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Deleting all data for user");
        progressDialog.show();

        // The puts below come after the clear so that their values are kept.
        MyPrefs.clear(MyApplication.getContext());
        MyPrefs.putBoolean(MyApplication.getContext(),"opened_once",true);
        MyPrefs.putBoolean(activity,"pref_registered",false);

        int versionCode;

        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;


        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method returns here and leaves the version code,
            // the treatment tables and the chat as they were.
            e.printStackTrace();
            return;
        }
        MyPrefs.putInt(MyApplication.getContext(),"version_code",versionCode);


        deleteTreatment(activity);

        // Stops xmpp chat services
        XmppChatDelegate xcd= XmppChatDelegate.getInstance("DrSampleClinic","1");
        xcd.stopXmppChat(activity);

        progressDialog.dismiss();
    }

    /**
     * Empties the tasks, follow-up tasks, side effects and parameters held by the TasksDataSource
     * instance.
     */
    private static void deleteTreatment(Activity activity) {

        TasksDataSource tds=TasksDataSource.getInstance(activity);

            tds.deleteAllTasks();
            tds.deleteAllFolUpTasks();
            tds.deleteAllSideEffects();
            tds.deleteAllParameters();
    }
}
