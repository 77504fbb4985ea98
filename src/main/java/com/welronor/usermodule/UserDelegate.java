/*
 * Entry point the host app uses to configure the user module and open its screens. getInstance
 * records the app name and version in static fields that the module's network code reads, and
 * returns one lazily created shared instance. Each launch method stores the given callback in a
 * static field before starting its activity. A launch therefore replaces the callback left by the
 * previous launch of the same kind.
 */
package com.welronor.usermodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telrerio.naviahelp.MyPrefs;

import java.util.HashMap;

public class UserDelegate {

    /**
     * Overwritten on every getInstance call, even after the instance exists. Both are null until
     * the first call.
     */
    public static String APP_NAME, VERSION_CODE;

    public static UserModuleCallback USER_MODULE_CALLBACK;
    public static UserProfileCallback USER_PROFILE_CALLBACK;

    private static UserDelegate userDelegate;

    /**
     * Stores the app name and version code and returns the shared instance.
     *
     * @param appName : name of the calling app
     * @return userdelegate instance
     */
    public static UserDelegate getInstance(String appName, String versionCode){

        APP_NAME = appName;
        VERSION_CODE = versionCode;

        // The unsynchronized check skips the lock once the instance exists. createDelegate repeats
        // the check under the lock, so two racing threads still build only one instance.
        if(userDelegate==null)
            createDelegate();
        return userDelegate;
    }

    private static void createDelegate(){
        synchronized (UserDelegate.class){
            if(userDelegate==null)
                userDelegate = new UserDelegate();
        }
    }

    /**
     * @param context
     * @return if user has already been registered
     */
    public boolean isUserLoggedIn(Context context){
        return MyPrefs.getBoolean(context, "pref_registered", false);
    }


    public void gotoUserSelectActivity(Activity activity, UserModuleCallback userModuleCallback) {
        USER_MODULE_CALLBACK = userModuleCallback;
        Intent intent = new Intent(activity, UserSelectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Forwards the raw map to AppConfigurations unchanged.
     */
    public void setConfiguration(HashMap hashMap){
        AppConfigurations.setConfigurations(hashMap);
    }


    public void launchUserProfile(Activity activity, UserProfileCallback userProfileCallback) {

        USER_PROFILE_CALLBACK = userProfileCallback;
        Intent intent = new Intent(activity, MedicalProfile.class);
        activity.startActivity(intent);
    }

    public void startFamilyMemberActivity(Activity activity, UserProfileCallback userProfileCallback){

        USER_PROFILE_CALLBACK = userProfileCallback;
        Intent intent = new Intent(activity, FamilyMemberActivity.class);
        activity.startActivity(intent);
    }

    public void gotoUserSelectActivityThroughQR(Activity activity, UserModuleCallback userModuleCallback,String partner_name){

        USER_MODULE_CALLBACK = userModuleCallback;
        Intent intent = new Intent(activity, UserSelectActivity.class);
        // Same as gotoUserSelectActivity, but also passes the partner name as the "partner_name"
        // extra.
        intent.putExtra("partner_name",partner_name);
        activity.startActivity(intent);
    }
}
