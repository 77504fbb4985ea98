/*
 * Stores the application context in a static field when the process starts and records the package
 * name in MyPrefs. It also holds a process-wide fragment state string.
 */
package com.telrerio.naviahelp;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context context;
    static String stateoffragment;

    @Override
    public void onCreate() {
        super.onCreate();
       // Set before any activity runs. getContext() returns null until this line has executed.
       context = this;
        // Modules restart MyPrefs[Constants.PACKAGE] + ".HomeActivity" after the process was killed.
        MyPrefs.putString(this, Constants.PACKAGE, getPackageName());
    }


    public static String getStateoffragment() {
        return stateoffragment;
    }

    public static void setStateoffragment(String stateoffragment) {
        MyApplication.stateoffragment = stateoffragment;
    }

    public static Context getContext() {
        return context;
    }

}
