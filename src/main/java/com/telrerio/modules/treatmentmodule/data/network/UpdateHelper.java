/*
 * Downloads the patient's treatment list, saves the new ones locally and expands each into dated
 * medicine-intake tasks in the task database. A chain of AsyncTasks runs the steps in order:
 * UpdateTreatments fetches and filters the list, then GetTreatmentStatus fetches the recorded user
 * activities, then OfflineTreatmentCreater calls insetInDB for every new treatment. Each step is
 * started from the previous step's onPostExecute, so the activities are loaded before addTask
 * consults them. The steps pass data through shared outer fields: Treatments, TreatmentNames,
 * UserActivities and the tasksToFinish counter. insetInDB also sets an alarm for the earliest
 * upcoming task of a non-care treatment.
 */
package com.telrerio.modules.treatmentmodule.data.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.UserActivityClass;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.service.TaskAlarm;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries one update run, because its inner tasks read and write the outer fields
 * instead of passing results to each other.
 */
public class UpdateHelper {

	/**
	 * Context used only to build dialogs, so it must be able to show windows on the UI thread.
	 */
	private Context activity;
	/**
	 * Selects which URL UpdateMyTreatments hands to UpdateTreatments.
	 */
	private boolean careTreatment;
	/**
	 * Names of the new, not completed treatments, filled by UpdateTreatments and read by
	 * GetTreatmentStatus to pick their activity lists.
	 */
	private ArrayList<String> TreatmentNames;
	/**
	 * Filled by GetTreatmentStatus. addTask removes matched entries from the inner lists, so each
	 * recorded activity settles at most one task.
	 */
	ArrayList<UserActivityClass> UserActivities = new ArrayList<UserActivityClass>();

	/**
	 * Application context, used for preferences and the task database.
	 */
	private Context context = MyApplication.getContext();
	protected TasksDataSource data_source = TasksDataSource
			.getInstance(context);
	/**
	 * Static and shared across instances. Only checkFirstRunNew writes it, together with the
	 * UpdateRequired preference.
	 */
	public static boolean updatedApp = false;
	/**
	 * Collects the name of every treatment in a successful response, whether or not it is new. It
	 * grows across calls on the same instance.
	 */
	ArrayList<String> AllTreatmentNames;
	/**
	 * Set when the filtered list is non-empty. It decides whether onPostExecute continues the
	 * chain or only reports that nothing changed.
	 */
	private boolean treatmentsToUpdate = false;

	/**
	 * Counts chains still running. DialogPrint raises it and OfflineTreatmentCreater lowers it
	 * before allTasksFinished checks for zero.
	 */
	private int tasksToFinish;
	/**
	 * Taken from the fromSetting_menu flag. When true, an empty update still shows the up-to-date
	 * dialog.
	 */
	private boolean showDialog;

	public UpdateHelper(Context activity, boolean careTreatment, boolean fromSetting_menu) {
		this.activity = activity;
		this.careTreatment = careTreatment;
		this.AllTreatmentNames = new ArrayList<String>();
		this.TreatmentNames = new ArrayList<String>();
		this.showDialog = fromSetting_menu;
		this.tasksToFinish = 0;
	}

	/**
	 * Builds a JSON body from the stored pin and the doctor phone and starts UpdateTreatments. A
	 * JSONException while filling the body is only printed, so the task still starts with whatever
	 * fields were put.
	 */
	public void UpdateMyTreatments() {
		String URL = careTreatment ? "https://treatment-api.example/app/get_treatments"
				: "https://treatment-api.example/app/get_target_treatments";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_id", MyPrefs.getString(
					MyApplication.getContext(), "pref_pin", ""));
			jsonObject.put("doctor_number", TreatmentModuleDelegate.DOCTOR_PHONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpdateTreatments updateTreatments = new UpdateTreatments(
				jsonObject.toString(), URL);
		updateTreatments.execute("");
	}

	/**
	 * Expands one treatment into tasks. Each entry of medicine_details is repeated every inc days
	 * for dur days from start_date. Each day becomes one task per intake time, written to the
	 * database by addTask. Any exception ends the method; tasks already written for earlier
	 * entries stay in the database.
	 */
	private void insetInDB(JSONObject object) {
		ArrayList<Task> tasksList = new ArrayList<>();
		try {
			JSONObject fields = object.getJSONObject("fields");
			JSONArray dosage_details = fields.getJSONArray("medicine_details");
			String tname = fields.getString("name");
			boolean isCareTreatment = false;
			String device_id = MyPrefs.getString(context, "phone_id",
					"");
			String target_number_if_different = fields
					.getString("target_phone_number_if_different");
			// A treatment counts as a care treatment when its target number differs from the
			// stored phone_id, for example a target number of another person's phone.
			if (!target_number_if_different.equals(device_id))
				isCareTreatment = true;
			// careTreatmentCount is raised once per care treatment each time this method runs for
			// one, so re-inserting the same treatment counts it again.
			int count = MyPrefs.getInt(context, "careTreatmentCount", 0);
			if (isCareTreatment) {
				count++;
				MyPrefs.putInt(context, "careTreatmentCount", count);
			}
			for (int i = 0; i < dosage_details.length(); i++) {
				JSONObject obj = dosage_details.getJSONObject(i);
				// Entries without regimen carry the schedule in resigmen instead. It is rewritten
				// here into the regimen, other and a fields that the code below reads.
				if (!obj.has("regimen")) {
					Log.i("insetInDB", "No regimen,only resigmen");
					try {
						String language = obj.getString("resigmen");
						// Phrases mapping to an increment of 1 (daily ones or unknown text) become
						// the regimen itself. Interval phrases such as "Once in 3 days" become
						// other, with regimen "A-" and the a time taken from othersTime.
						if (getOtherIncrement(language) == 1) {
							obj.put("other", "");
							obj.remove("resigmen");
							obj.put("regimen", language);
						} else {
							obj.put("other", language);
							obj.remove("resigmen");
							obj.put("regimen", "A-");
							obj.put("a", obj.getString("othersTime"));
						}
					} catch (JSONException e) {
					}
				}
				// Example: other "Once in 3 days" gives inc 3; with dur "10" the loop below runs
				// for j = 0, 3, 6 and 9, which is four days.
				int inc = getOtherIncrement(obj.getString("other"));
				String medicine_name = obj.getString("medicine_name");
				// dur must parse as an integer, or the NumberFormatException aborts the whole
				// treatment through the outer catch.
				int duration = Integer.parseInt(obj.getString("dur"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The loop makes a fresh Calendar from start_date on every pass, because getTime
				// changes the calendar's hour and minute in place.
				for (int j = 0; j < duration; j = j + inc) {
					Calendar cal = Calendar.getInstance();
					Date date = sdf.parse(obj.getString("start_date"));
					cal.setTime(date);

					// Moves to midnight of the start day, then adds j days. The time of day is set
					// later by getTime, which also resets the milliseconds.
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 924);
					cal.add(Calendar.DAY_OF_YEAR, j);
					String a = obj.getString("a");
					String e = obj.getString("e");
					String m = obj.getString("m");
					String dose = obj.getString("dose");
					String dose_type = obj.getString("intake_type");
					String remarks;
					try {
						// When remarks is missing, the default "Please Select" is written into
						// obj, so later days of the same entry read it directly.
						remarks = obj.getString("remarks");
					} catch (JSONException e1) {
						obj.put("remarks", "Please Select");
						remarks = obj.getString("remarks");
					}

					try {
						// a single dose drops the plural ending of the intake type
						if (!dose_type.equals("") && Float.parseFloat(dose) <= 1) {
							// Example: dose "1" with intake_type "tablets" becomes "1 tablet", and
							// dose "0.5" is treated the same way. A dose that is not a number
							// keeps the plural, because the exception is only printed.
							dose_type = dose_type.substring(0,
									dose_type.length() - 1);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// With an empty intake_type the result keeps a trailing space, such as "2 ".
					dose = dose + " " + dose_type;
					// Both branches build the same tasks; only the care flag passed on to addTask
					// differs.
					if (isCareTreatment) {
						VisualizeCareTreatment(tasksList, tname, j, obj, cal,
								a, e, m, dose, remarks);
					} else {
						VisualizeTreatment(tasksList, tname, j, obj, cal, a, e,
								m, dose, remarks);
					}
				}
			}
			// find the upcoming task with the smallest due date and set an
			// alarm for it.
			Task smallestDueTodayTask = null;
			// The first branch handles the first candidate, so the starting value 0 never wins the
			// comparison.
			Long smallestDueDate = 0L;

			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			Date resultdate;
			// Finds the earliest task that has a due date and is not past due. Tasks already due
			// are skipped.
			for (Task task : tasksList) {
				resultdate = new Date(task.getDateDue());
				if (smallestDueTodayTask == null && task.hasDateDue()
						&& !task.isPastDue()) {
					smallestDueDate = task.getDateDue();
					resultdate = new Date(smallestDueDate);
					smallestDueTodayTask = task;

				} else if ((smallestDueDate > task.getDateDue())
						&& task.hasDateDue() && !task.isPastDue()) {
					smallestDueDate = task.getDateDue();
					resultdate = new Date(smallestDueDate);
					smallestDueTodayTask = task;

				}
			}
			if (!(smallestDueTodayTask==null)) {
				// Care treatments get no alarm from here, even when an upcoming task exists.
				if (!isCareTreatment) {
					new TaskAlarm().setAlarm(context, smallestDueTodayTask);
					resultdate = new Date(smallestDueTodayTask.getDateDue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns one day of a medicine entry into tasks. When m, a and e are all empty and the regimen
	 * is exactly "4 times a day" or "5 times a day", the times come from the Constants arrays.
	 * Separately, the letters A, M and E in the regimen add tasks at 14:00, 08:00 and 20:00.
	 */
	private void VisualizeTreatment(ArrayList<Task> tasksList, String tname,
			int j, JSONObject obj, Calendar cal, String a, String e, String m,
			String dose, String remarks) throws JSONException {
		if ((m == null || m.equals("")) && (a == null || a.equals(""))
				&& (e == null || e.equals(""))) {
			if (obj.getString("regimen").equals("4 times a day")) {
				long mTime = getTime(cal, Constants.FourTimesADay[0], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						mTime, dose, remarks,false));
				long aTime = getTime(cal, Constants.FourTimesADay[1], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						aTime, dose, remarks,false));
				long eTime = getTime(cal, Constants.FourTimesADay[2], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						eTime, dose, remarks,false));
				long nTime = getTime(cal, Constants.FourTimesADay[3], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						nTime, dose, remarks,false));
			} else if (obj.getString("regimen").equals("5 times a day")) {
				long mTime = getTime(cal, Constants.FiveTimesADay[0], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						mTime, dose, remarks,false));
				long aTime = getTime(cal, Constants.FiveTimesADay[1], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						aTime, dose, remarks,false));
				long aTime1 = getTime(cal, Constants.FiveTimesADay[2], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						aTime1, dose, remarks,false));
				long eTime = getTime(cal, Constants.FiveTimesADay[3], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						eTime, dose, remarks,false));
				long eTime1 = getTime(cal, Constants.FiveTimesADay[4], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						eTime1, dose, remarks,false));
			}
		}
		// These checks run even after the fixed-count block and are case-sensitive. Example:
		// regimen "A-" yields a single 14:00 task, while "4 times a day" has none of the capital
		// letters.
		if ((obj.getString("regimen").contains("A"))) {
			long aTime = getTime(cal, "14:00", j);
			tasksList.add(addTask(tname, obj.getString("medicine_name"), aTime,
					dose, remarks,false));
		}
		if ((obj.getString("regimen").contains("M"))) {
			long mTime = getTime(cal, "08:00", j);
			tasksList.add(addTask(tname, obj.getString("medicine_name"), mTime,
					dose, remarks,false));
		}
		if ((obj.getString("regimen").contains("E"))) {
			long eTime = getTime(cal, "20:00", j);
			tasksList.add(addTask(tname, obj.getString("medicine_name"), eTime,
					dose, remarks,false));
		}
	}

	/**
	 * Same expansion as VisualizeTreatment, but the tasks are flagged as care treatments.
	 */
	private void VisualizeCareTreatment(ArrayList<Task> tasksList,
			String tname, int j, JSONObject obj, Calendar cal, String a,
			String e, String m, String dose, String remarks) throws JSONException {
		if ((m == null || m.equals("")) && (a == null || a.equals(""))
				&& (e == null || e.equals(""))) {
			if (obj.getString("regimen").equals("4 times a day")) {
				long mTime = getTime(cal, Constants.FourTimesADay[0], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						mTime, dose, remarks, true));
				long aTime = getTime(cal, Constants.FourTimesADay[1], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						aTime, dose, remarks,true));
				long eTime = getTime(cal, Constants.FourTimesADay[2], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						eTime, dose, remarks,true));
				long nTime = getTime(cal, Constants.FourTimesADay[3], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						nTime, dose, remarks,true));
			} else if (obj.getString("regimen").equals("5 times a day")) {
				long mTime = getTime(cal, Constants.FiveTimesADay[0], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						mTime, dose, remarks,true));
				long aTime = getTime(cal, Constants.FiveTimesADay[1], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						aTime, dose, remarks,true));
				long aTime1 = getTime(cal, Constants.FiveTimesADay[2], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						aTime1, dose, remarks,true));
				long eTime = getTime(cal, Constants.FiveTimesADay[3], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						eTime, dose, remarks,true));
				long eTime1 = getTime(cal, Constants.FiveTimesADay[4], j);
				tasksList.add(addTask(tname, obj.getString("medicine_name"),
						eTime1, dose, remarks,true));
			}
		}
		if ((obj.getString("regimen").contains("A"))) {
			long aTime = getTime(cal, "14:00", j);
			tasksList.add(addTask(tname, obj.getString("medicine_name"), aTime,
					dose, remarks,true));
		}
		if ((obj.getString("regimen").contains("M"))) {
			long mTime = getTime(cal, "08:00", j);
			tasksList.add(addTask(tname, obj.getString("medicine_name"), mTime,
					dose, remarks,true));
		}
		if ((obj.getString("regimen").contains("E"))) {
			long eTime = getTime(cal, "20:00", j);
			tasksList.add(addTask(tname, obj.getString("medicine_name"), eTime,
					dose, remarks,true));
		}
	}

	/**
	 * Parses an "HH:mm" string, sets hour and minute on the given calendar, and returns its time
	 * in milliseconds. Seconds were set to zero by insetInDB. On a malformed string it prints the
	 * error and returns 0, which addTask then treats as already due.
	 */
	private long getTime(Calendar cal, String s, int j) {
		long time = 0L;
		try {
			List<String> aTime = new ArrayList<String>(Arrays.asList(s
					.split(":")));
			// Changes the caller's calendar, so successive calls on the same day reuse the date
			// and replace only the time.
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(aTime.get(0)));
			cal.set(Calendar.MINUTE, Integer.parseInt(aTime.get(1)));
			cal.set(Calendar.MILLISECOND, 0);
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			Date resultdate = new Date(cal.getTimeInMillis());
			time = cal.getTimeInMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return time;
	}

	/**
	 * Maps an interval phrase to the number of days between doses, such as "Once a week" to 7 and
	 * "Once a year" to 365. The daily phrases and any unlisted text give 1. Matching is exact and
	 * case-sensitive. A null argument would throw.
	 */
	private int getOtherIncrement(String s) {
		int inc = 1;
		if (s.equals("Four times a day"))
			inc = 1;
		else if (s.equals("Five times a day"))
			inc = 1;
		else if (s.equals("Alternate day/Once in two days"))
			inc = 2;
		else if (s.equals("Once in 3 days"))
			inc = 3;
		else if (s.equals("Once a week"))
			inc = 7;
		else if (s.equals("Once a fortnight"))
			inc = 14;
		else if (s.equals("Once a month"))
			inc = 30;
		else if (s.equals("Once in 2 months"))
			inc = 60;
		else if (s.equals("Once in 3 months"))
			inc = 90;
		else if (s.equals("Once in 6 months"))
			inc = 180;
		else if (s.equals("Once a year"))
			inc = 365;
		return inc;
	}

	/**
	 * Builds a task due at the given time, truncated to the minute, gives it the next id from the
	 * database, and saves it. Tasks already due are marked completed. They are reset to not
	 * completed only if a matching MISSED activity was loaded by GetTreatmentStatus.
	 */
	private Task addTask(String tname, String medicineName, long time,
			String dose, String remarks, Boolean careTreatment) {
		// Care treatments get repeat type -1, others 0.
		int repeatType = careTreatment ?-1:0;
		int repeatPeriod = 1;
		// Get an instance of the Calendar.
		Calendar calendar = Calendar.getInstance();
		// The creation time is read before the calendar is moved to the due time.
		long current_time = calendar.getTimeInMillis();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long to = calendar.getTimeInMillis();

		// Create task and save it to the DB
		Task newTask = new Task(1, tname, false, 2, 87434,
				true, true, false, repeatType, repeatPeriod, to, current_time, to,
				dose, medicineName, true, remarks, HelperFunctions.convertLongToDatetime(to));
		// The id comes from the database before the insert, so tasks are added one at a time and
		// in order.
		newTask.setID(data_source.getNextID("tasks"));
		// tasks already due are marked completed unless the server reports them missed
		if (newTask.getDateDue() <= System.currentTimeMillis()) {
			newTask.setIsOngoing(false);
			newTask.setIsCompleted(true);
			UserActivityClass obj = new UserActivityClass(newTask.getName(), null);
			for (int i = 0; i < UserActivities.size(); i++) {
				// Finds the activity list whose owner equals one built from this task's name.
				if (UserActivities.get(i).equals(obj)) {
					ArrayList<JSONObject> ObjList = UserActivities.get(i)
							.getUserActivities();
					for (int ObjListNumber = 0; ObjListNumber < ObjList.size(); ObjListNumber++) {
						try {
							JSONObject Object = ObjList.get(ObjListNumber);
							String duetime = Object.getString("due");
							String temp_medicine_name = Object.getString("medicine_name");
							String status_type = Object.getString("activity_type");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// Activity due times use "yyyy-MM-dd HH:mm:ss" and are truncated to
							// the minute, so they compare equal to the task's minute-truncated due
							// time.
							Date ddd = sdf.parse(duetime);
							calendar.setTimeInMillis(ddd.getTime());
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							long temp_due = calendar.getTimeInMillis();
							String date = HelperFunctions.convertLongToDatetime(to);
							// A match needs both the task notes equal to the activity's
							// medicine_name and the exact due minute.
							if (newTask.getNotes().equals(temp_medicine_name)
									&& to == temp_due) {
								// Any other activity type leaves the task completed.
								if (status_type.equals("MISSED"))
									newTask.setIsCompleted(false);
								// Removing the matched entry before the break keeps the loop index
								// valid and stops one activity from settling a second task.
								ObjList.remove(ObjListNumber);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

				}
			}

		}

		// Every task is saved, whether or not it matched an activity.
		data_source.addTask(newTask);
		return newTask;
	}

	/**
	 * Starts GetTreatmentStatus with the stored phone_id as the username.
	 */
	private void getUserActivity() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", MyPrefs.getString(context,
					"phone_id", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		GetTreatmentStatus treatment = new GetTreatmentStatus(jsonObject.toString(),
				"https://treatment-api.example/app/get_all_activities");
		treatment.execute("");

	}

	/**
	 * Fetches the patient's treatments, keeps those not completed and not yet in the local
	 * database, and stores their details in preferences. It returns the kept list, or null when
	 * authentication must be refreshed, on FAILURE while Treatments is unset, or on any exception.
	 */
	public	class UpdateTreatments extends AsyncTask<String, Integer, JSONArray> {

		private String url;
		private String nameValuePairs;
		public UpdateTreatments(String nameValuePairs, String url) {
			this.url = url;
			this.nameValuePairs = nameValuePairs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				// The request goes to a fixed endpoint with req_type=patient and filter=all.
				HttpUrl.Builder urlBuilder = HttpUrl.parse("https://treatment-api.example/app/treatment").newBuilder();
				urlBuilder.addQueryParameter("req_type","patient");
				urlBuilder.addQueryParameter("filter","all");
				String requestUrl = urlBuilder.build().toString();

				String jsonResults = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME,
						TreatmentModuleDelegate.VERSION_CODE).getRequest(requestUrl);
				// The client reports this literal string instead of JSON when the token must be
				// refreshed; returning null makes onPostExecute do nothing.
				if(jsonResults.equals("auth_token_refresh_required")) return null;
				JSONObject jsonObject = new JSONObject(jsonResults);
				// get returns an Object, so this is an Object equality check against the string.
				if (jsonObject.get("result").equals("SUCCESS")) {
					// Reset on every success, so an empty data array still returns a non-null,
					// empty list and leads to the up-to-date dialog.
					Treatments = new JSONArray();
					if (jsonObject.getJSONArray("data")
							.length() > 0) {
						JSONArray obj = jsonObject.getJSONArray("data");
						Log.d("UpdateHelper", "All Treatment length: " + obj.length());
						for (int i = 0; i < obj.length(); i++) {
							JSONObject object = (JSONObject) obj.get(i);
							JSONObject object_fields = object
									.getJSONObject("fields");
							AllTreatmentNames.add(object_fields.getString("name"));
						}
						// Replaces the full list with the filtered one, and the later loops read
						// only this filtered list.
						Treatments = TreatmentsToPop(obj);
						if (Treatments.length()>0){
							treatmentsToUpdate = true;
						}
					}
					JSONObject TreatNumberPair = null;
					boolean notnull = false;

					try {
						// Existing name-to-pk mappings are loaded so that new entries are added to
						// them. An empty or unreadable stored value starts a fresh object.
						TreatNumberPair = new JSONObject(
								MyPrefs.getString(
										MyApplication.getContext(),
										"TREATMENT_MAPPER_STRING",
										""));
						notnull = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!notnull)
						TreatNumberPair = new JSONObject();
					for (int i = 0; i < Treatments.length(); i++) {
						JSONObject object = (JSONObject) Treatments
								.get(i);
						JSONObject object_fields = object
								.getJSONObject("fields");
						if (!object_fields.getString("completed_or_not")
								.equals("yes")) {

							String name = object_fields.getString("name");
							TreatmentNames.add(name);
							String dname = object_fields
									.getString("doctor_name");
							String dphone = object_fields
									.getString("doctor_number");
							JSONArray obj_medicine = new JSONArray(
									object_fields
											.getString("medicine_details"));
							// Doctor details are copied into each medicine entry only when both
							// are present and not the text "null".
							if (dname != null && dphone != null
									&& !dname.equals("null")
									&& !dphone.equals("null")) {
								for (int j = 0; j < obj_medicine
										.length(); j++) {
									JSONObject t = (JSONObject) obj_medicine
											.get(j);
									t.put("doctor_name", dname);
									t.put("doctor_number", dphone);
								}
							}
							// The mapping key is the treatment name, "__", then the number
							// returned by HelperFunctions.convertDateStringTolong for
							// dosage_details; the value is the treatment's pk.
							String thename = name
									+ "__"
									+ String.valueOf(HelperFunctions
									.convertDateStringTolong(
											object_fields
													.getString("dosage_details"),
											1));
							String pk = object
									.getString("pk");
							try {
								TreatNumberPair.put(thename,
										pk);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// Stores the target number under "<name>:number" and the medicine list
							// under the bare name, so two treatments with the same name overwrite
							// each other.
							MyPrefs.putString(
									context,
									object_fields.getString("name")
											+ ":number",
									object_fields
											.getString("target_phone_number_if_different"));
							MyPrefs.putString(
									context,
									object_fields.getString("name"),
									obj_medicine.toString());
							// Saved after each treatment, so mappings made before a later
							// exception are kept.
							MyPrefs.putString(
									MyApplication.getContext(),
									"TREATMENT_MAPPER_STRING",
									TreatNumberPair.toString());
						}

					}

				} else if (jsonObject.getString("result")
						.equals("FAILURE")) {

				}
				if (Treatments != null)
					return Treatments;
				else
					return null;

			} catch (Exception e) {
				return null;
			}


		}

		/**
		 * Runs on the UI thread, so the dialogs are shown from here. A null result ends the run
		 * silently.
		 */
		@Override
		protected void onPostExecute(final JSONArray result) {
			super.onPostExecute(result);

			if (result != null) {
				if (treatmentsToUpdate) // no need to display anything if there
					// are no treatments:
					DialogPrint();
				else if (showDialog) {
					noTreatmentDialog();
				}
			}
		}

		/**
		 * Needs the activity context, since an alert dialog cannot be shown from the application
		 * context.
		 */
		private void noTreatmentDialog() {
			AlertDialog.Builder altdial = new AlertDialog.Builder(activity);
			altdial.setTitle("Your treatments are up to date");

			altdial.setCancelable(true).setPositiveButton("Ok", null);
			altdial.show();
		}

		/**
		 * The stored names are read from the local database with the true argument and checked by
		 * isTreatmentinDB. Entries that fail to parse are logged and skipped.
		 */
		private JSONArray TreatmentsToPop(JSONArray result) {
			JSONArray FilteredTreatmentList = new JSONArray();
			ArrayList<String> AlreadyInDB = TreatmentHelperFunctions.getTreatmentNamesAndTimes(context,true);
			Collections.reverse(AlreadyInDB);
			for (int i = 0; i < result.length(); i++) {
				try {
					JSONObject object = (JSONObject) result.get(i);
					JSONObject object_fields = object
							.getJSONObject("fields");
					// keep only treatments that are not completed and not yet in the DB
					if (!object_fields.getString("completed_or_not").equals(
							"yes")
							&& !isTreatmentinDB(AlreadyInDB,object_fields.getString("name"))) {
						FilteredTreatmentList.put(result.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.d("TreatmentsToPop", "FilteredTreatmentList = "
					+ FilteredTreatmentList.toString());
			return FilteredTreatmentList;
		}
		/**
		 * Compares only the part before the first "__", so a stored "Fever__123" matches the name
		 * "Fever". An entry without the separator is compared whole.
		 */
		private boolean isTreatmentinDB(ArrayList<String> AlreadyInDB, String currentString) {
			for (int i = 0; i < AlreadyInDB.size(); i++) {
				Log.d("UpdateHelper",
						"TreatmentsToPop(): " + AlreadyInDB.get(i));
				String[] parts = AlreadyInDB.get(i).split("__");
				String act_treat_name = parts.length > 1 ? parts[0]
						: parts[0];
				if (act_treat_name.equals(currentString)){
					return true;
				}
			}
			return false;
		}

		/**
		 * Raises the pending count and continues the chain with the activity request; the count
		 * falls again when OfflineTreatmentCreater finishes.
		 */
		private void DialogPrint() {
			tasksToFinish++;
			getUserActivity();
		}
	}

	/**
	 * Runs insetInDB for each treatment in the list on a background thread, then lowers the
	 * pending count on the UI thread.
	 */
	public	class OfflineTreatmentCreater extends
			AsyncTask<String, Integer, JSONObject> {

		private JSONArray Treatments;

		public OfflineTreatmentCreater(JSONArray obj) {
			this.Treatments = obj;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				for (int i = 0; i < Treatments.length(); i++) {
					JSONObject tobj = (JSONObject) Treatments.get(i);
					// The value is discarded, but a treatment whose fields lack name throws here.
					// That ends the loop, so later treatments are not inserted.
					tobj.getJSONObject("fields").getString(
							"name");
					insetInDB(tobj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			tasksToFinish--;
			allTasksFinished();
		}

	}

	/**
	 * Posts the username and stores, for each name in TreatmentNames, the activity list the server
	 * returns under that name. Names missing from the data are skipped. The result is always null;
	 * only UserActivities carries the outcome.
	 */
	public	class GetTreatmentStatus extends
			AsyncTask<String, Integer, JSONObject> {
		private String url;
		private String nameValuePairs;

		public GetTreatmentStatus(String nameValuePairs, String url) {
			this.url = url;
			this.nameValuePairs = nameValuePairs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Here the instance url and body are used, unlike in UpdateTreatments.
				String jsonResults = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME,
						TreatmentModuleDelegate.VERSION_CODE).postRequest(url,nameValuePairs);

				JSONObject jsonObject = new JSONObject(jsonResults);
				if (jsonObject.get("result").equals("SUCCESS")) {
					JSONObject data = (JSONObject) jsonObject.get("data");
					for (int i = 0; i < TreatmentNames.size(); i++) {
						String TreatmentName = TreatmentNames
								.get(i);
						// Names are looked up as keys of the data object, so they must match the
						// server's keys exactly.
						if (data.has(TreatmentName)) {
							JSONArray TreatmentList = data
									.getJSONArray(TreatmentName);
							UserActivityClass obj = new UserActivityClass(
									TreatmentNames.get(i), TreatmentList);
							UserActivities.add(obj);
						}

					}
					Log.d("GetTreatmentStatus", jsonObject.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Starts the insert even when the status request failed. In that case UserActivities
			// stays empty and every past task is simply marked completed.
			OfflineTreatmentCreater mOffline = new OfflineTreatmentCreater(
					Treatments);
			mOffline.execute("");
		}
	}

	ProgressDialog progressDialog;
	/**
	 * Set by UpdateTreatments and read by GetTreatmentStatus when it hands the list to
	 * OfflineTreatmentCreater.
	 */
	JSONArray Treatments = null;

	/**
	 * Closes the progress dialog once no chain is pending. Any exception from the dismiss is
	 * printed and ignored.
	 */
	private void allTasksFinished() {
		if (tasksToFinish != 0) {
			return;
		}
		try {
			progressDialog.dismiss();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Compares the installed version code with the one saved in preferences, where -1 means none
	 * was saved. It records in UpdateRequired whether this run follows an upgrade.
	 */
	private void checkFirstRunNew(Context context) {

		int currentVersionCode = 0;
		try {
			currentVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

			// Checking if this is the first time install because if so, then
			// the saved version code will equal -1:
			int prevSavedVersionCode = MyPrefs.getInt(context, "version_code", -1);

			// When the codes match, it returns before saving, since the stored code is already
			// current.
			if (currentVersionCode == prevSavedVersionCode) {
				// Not first install:
				updatedApp = false;
				MyPrefs.putBoolean(context, "UpdateRequired", updatedApp);
				return;
			} else if (prevSavedVersionCode == -1) {
				// This is the first time install:
				updatedApp = false;
				MyPrefs.putBoolean(context, "UpdateRequired", updatedApp);
			} else if (currentVersionCode > prevSavedVersionCode) {
				// This is an update:
				updatedApp = true;
				MyPrefs.putBoolean(context, "UpdateRequired", updatedApp);
			}

			// Updating new version code to SharedPrefs:
			MyPrefs.putInt(context, "version_code", currentVersionCode);

		} catch (PackageManager.NameNotFoundException e1) {
			// Error in finding package:
			e1.printStackTrace();
		}

	}

}
