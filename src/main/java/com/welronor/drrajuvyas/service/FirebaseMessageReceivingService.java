/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications, but
 * only while the stored "pref_registered" flag is true. onMessageReceived hands the data map to
 * processInfo, which switches on "message_code" and builds either a text notification through
 * sendNotification or a picture notification through receiveImageNotification. Code "2000" also
 * stores a Visit through VisitFeedbackDelegate before notifying. Both builders end in
 * setNotificationDefaults, which applies shared sound, vibration and light settings, registers the
 * channel on Android O and later, and posts the notification under a random ID.
 */
package com.welronor.drrajuvyas.service;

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

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welronor.appointment_module.Visit;
import com.welronor.appointment_module.VisitFeedbackDelegate;
import com.welronor.drrajuvyas.AppConstants;
import com.welronor.drrajuvyas.HomeActivity;
import com.telrerio.naviahelp.MyApplication;
import com.welronor.drrajuvyas.TelrerioContentActivity.ContentActivity;
import com.welronor.drrajuvyas.R;
import com.telrerio.naviahelp.MyPrefs;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessageReceivingService extends FirebaseMessagingService {

	/**
	 * Set to this service on each incoming message, before the registration check reads
	 * preferences through it.
	 */
	Context mContext;
	/**
	 * One channel is shared by every notification this service posts; setNotificationDefaults
	 * creates it from these two values on Android O and later.
	 */
	String channelId = "200";
	String channelName = "FirebaseNotificationChannel";
	String requestCode = "";

	@Override
	public void onMessageReceived(RemoteMessage message) {

		super.onMessageReceived(message);
		mContext = this;

		// Unregistered users get nothing: the message is dropped before its payload is read.
		if (!MyPrefs.getBoolean(mContext, "pref_registered", false)) {
			return;
		}

		Map<String, String> data = message.getData();
		processInfo(data);
	}

	private void processInfo(Map<String, String> data) {

		// A JSONException from either payload parse (codes 200 and 300) lands in the empty catch
		// below and ends processing, so no notification is shown for that message.
		try {

			// String.valueOf turns a missing code into the text "null", which reaches the default
			// branch instead of throwing.
			switch (String.valueOf(data.get("message_code"))) {

			case "100":
				String prescriptionText = data.get("message");
				break;

			case "200":

				String doc_name = data.get("doctor_name");
				String doc_number = data.get("doctor_number");
				String jsonString = data.get("data");

				// Parsed only to validate the payload; malformed data aborts processing
				JSONObject jsonObject = new JSONObject(jsonString);
				// The doctorId argument is empty here; the body is non-empty, so
				// sendNotification's fallback text is not used.
				sendNotification(true, "New Treatment added by " + doc_name, doc_name, "");
				break;

			case "300":
				if (MyPrefs.getBoolean(MyApplication.getContext(), "pref_registered", false)) {
					String doc_name2 = data.get("doctor_name");
					String doc_number2 = data.get("doctor_number");

					String jsonString2 = data.get("data");

					JSONObject jsonObject2 = new JSONObject(jsonString2);

					sendNotification(true, "New follow-up created, please check the app to view follow up", doc_name2,
							"");
				}
				break;

			case "700":
				String titleText = data.get("title");
				String imgUrl = data.get("image_url");
				String content = data.get("content_id");

				String id_article = data.get("content_id");
				String date_article = data.get("creation_date");

				// The content_id value is passed both as the notification text and as the article
				// id extra.
				receiveImageNotification(content, titleText, imgUrl, id_article, date_article);
				break;

			case "1000":
				if (MyPrefs.getBoolean(MyApplication.getContext(), "pref_registered", false)) {
					String messageText = data.get("message");
					// Falls back to the doctor_name string resource when the payload has none;
					// that name is also used as the doctorId argument.
					String name = data.get("doctor_name") == null ? getString(R.string.doctor_name)
							: data.get("doctor_name");
					String doctorId = name;
					requestCode = "1000";

					sendNotification(false, (messageText), name, doctorId);
				}
				break;

			case "2000":
				if (MyPrefs.getBoolean(MyApplication.getContext(), "pref_registered", false)) {
					Log.d("test_firebase", "processInfo: " + data.toString());

					String clinicName = "SampleClinicApp";
					String moduleName = "1";
					// The visit is stored with the fixed clinic and module names before
					// sendNotification runs, so the record is kept even if building the
					// notification fails.
					VisitFeedbackDelegate delegate = VisitFeedbackDelegate.getInstance(clinicName, moduleName);
					Visit visit = new Visit();
					visit.setPk(data.get("visit_id"));
					visit.setDate(data.get("visit_date"));
					visit.setTime(data.get("visit_time"));
					visit.setDoctor_name(data.get("doctor_name"));
					visit.setRecommendationMessage(data.get("recommendation_message"));
					delegate.storeNewVisit(visit);
					String messageText = data.get("message");
					sendNotification(false, (messageText), visit.getDoctor_name(), visit.getDoctor_name());
				}
				break;
			default:

				break;
			}
		} catch (JSONException e) {

		}

	}

	/**
	 * Builds a big-text notification that opens HomeActivity with CLEAR_TOP, so an existing
	 * HomeActivity is brought forward with the activities above it closed. The messastatus
	 * argument is not read. A null or empty body becomes a generic line naming
	 * AppConstants.HOSPITAL_NAME.
	 */
	private void sendNotification(Boolean messastatus, String messageBody, String doctorName, String doctorId) {

		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (messageBody == null || messageBody.equals("")) {
			messageBody = "New message from " + AppConstants.HOSPITAL_NAME;
		}
		// nextInt(998889) yields 0 to 998888, so IDs fall between 1111 and 999999. Using the ID as
		// the PendingIntent request code keeps each notification's intent distinct, and
		// FLAG_ONE_SHOT lets it fire once.
		int notificationID = new Random().nextInt(998889) + 1111;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Bitmap icon = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.app_icon);

		// The second setContentText replaces the first, so the message body is the collapsed text.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext())
				.setContentTitle("New Message From Doctor " + doctorName)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody)).setLargeIcon(icon)
				.setAutoCancel(true).setSmallIcon(R.drawable.app_icon).setSound(defaultSoundUri)
				.setContentText("My First GCM Push Notification").setContentText(messageBody)
				.setContentIntent(pendingIntent);

		// Replaces the doctor-based title set above, so every text notification shows the hospital
		// name as its title.
		notificationBuilder.setContentTitle("New Message From " + AppConstants.HOSPITAL_NAME);

		setNotificationDefaults(notificationID, notificationBuilder);
	}

	/**
	 * Builds a picture notification that opens ContentActivity with the article fields as extras.
	 * FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with the same request code
	 * already exists.
	 */
	void receiveImageNotification(String content, String title, String image, String id_article, String date_article) {

		Intent resultIntent = new Intent(this, ContentActivity.class);
		resultIntent.putExtra("title_article", title);
		resultIntent.putExtra("img_article", image);
		resultIntent.putExtra("content_article", content);
		resultIntent.putExtra("id_article", id_article);
		resultIntent.putExtra("date_article", date_article);

		int notificationID = new Random().nextInt(998889) + 1111;

		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Bitmap icon = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.app_icon);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext());
		notificationBuilder.setTicker("New content from " + AppConstants.HOSPITAL_NAME);

		// Downloads the image on the calling thread before the notification is posted; a failed
		// download passes null to BigPictureStyle.
		notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(image)));
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(content);
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setSmallIcon(R.drawable.app_icon).setLargeIcon(icon).setSound(defaultSoundUri);

		setNotificationDefaults(notificationID, notificationBuilder);

	}

	/**
	 * Returns the decoded image or null. Any exception is printed and turned into null, including
	 * a malformed URL or a non-https URL that fails the HttpsURLConnection cast. Once a connection
	 * is opened, it is disconnected in every case.
	 */
	private Bitmap getBitmapFromURL(String strURL) {
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(strURL);
			connection = (HttpsURLConnection) url.openConnection();
			InputStream input = connection.getInputStream();

			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();

			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Must be given a fully configured builder: it stamps the shared channel ID and builds, then
	 * sets defaults and light fields directly on the built Notification. The LED blinks red, 300
	 * ms on and 1400 ms off.
	 */
	void setNotificationDefaults(int id, NotificationCompat.Builder notificationBuilder) {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		Notification notification = notificationBuilder.setChannelId(channelId).build();

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1400;

		// Channels exist only from Android O. Creating a channel ID that already exists leaves the
		// existing channel in place, so running this for every notification is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		notificationManager.notify(id, notification);
	}

}
