/*
 * Handles one intent on the IntentService worker thread. When the is_taken extra equals "yes", it
 * posts the child name, the vaccine and the stored phone_id username as a completed vaccination
 * through the shared OkHttp client. It then cancels the notification whose ID came in
 * notification_id.
 */
package com.welronor.drrajuvyas.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import org.json.JSONObject;

public class VaccinationStatusService extends IntentService {

	public VaccinationStatusService(String name) {
		super(name);
	}

	public VaccinationStatusService() {
		super("VaccinationStatusService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Swaps the /telrerio/ path segment for /messaging/, so the request goes to the messaging
		// service root.
		String baseurl = "https://health-service.example/telrerio/".replace("/telrerio/", "/messaging/");
		String url = baseurl + "vaccine/edit_vaccination";
		JSONObject payload = new JSONObject();
		// Defaults to 0, so an intent without notification_id cancels notification 0.
		int bundle_notificationID = intent.getIntExtra("notification_id", 0);
		try {
			Toast.makeText(this, "" + intent.getStringExtra("is_taken"), Toast.LENGTH_LONG).show();
			// A missing is_taken extra makes equals throw; the catch absorbs it and the
			// notification is still cancelled below.
			if (intent.getStringExtra("is_taken").equals("yes")) {

				payload.put("username", MyPrefs.getString(this, "phone_id", ""));
				payload.put("child_name", intent.getStringExtra("child_name"));
				payload.put("vaccine", intent.getStringExtra("vaccine"));
				payload.put("complete", "true");
				OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE)
						.postRequest(url, payload.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(bundle_notificationID);
	}
}
