/*
 * Stores and reads one boolean repeat flag in the private shared-preferences file "navias". The
 * key is the name of the single enum constant, and the read returns false until a value has been
 * saved.
 */
package com.telrerio.modules.treatmentmodule.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

    enum alarmTime{
        ALARM_TIME
    }

    SharedPreferences shared ;
    public AppPreference(Context context){
        shared = context.getSharedPreferences("navias",Context.MODE_PRIVATE);
    }
    public void setRepeatStatus(boolean status){
        SharedPreferences.Editor editor ;
        editor = shared.edit();
        editor.putBoolean(alarmTime.ALARM_TIME.toString(),status);
        // commit() writes synchronously, so a read made right after this call sees the new value.
        editor.commit();
    }
    public boolean isRepeatingStatus(){
        return shared.getBoolean(alarmTime.ALARM_TIME.toString(),false);
    }
}
