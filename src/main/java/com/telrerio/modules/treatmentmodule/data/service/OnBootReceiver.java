/*
 * Responds to any broadcast it receives by taking the static wake lock and then calling the helper
 * that starts the task service, the same two steps the day and alarm receivers take.
 */
package com.telrerio.modules.treatmentmodule.data.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;

public class OnBootReceiver extends BroadcastReceiver {

	private AlarmManager manager;
	private PendingIntent pendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i("Package Change", "OK");
		WakefulIntentService.acquireStaticLock(context);
		TreatmentHelperFunctions.startTaskButlerService(context);
	}

}
