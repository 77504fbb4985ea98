package com.welronor.appointment_module;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Entry point for the host app. Its settings are static fields that the appointment screens read
 * directly, such as mCallback and APP_NAME.
 */
public class AppointmentDelegate {

	private static AppointmentDelegate delegate;
	static Boolean isQREnabled = false;
	static Boolean isMultiDoctor = false;
	static AppointmentsListCallback mCallback;
	static String APP_NAME;
	static String VERSION_CODE;


	/**
	 * Every call overwrites APP_NAME and VERSION_CODE, even when the instance already exists, so
	 * the last caller's values apply to every screen.
	 */
	public static AppointmentDelegate getInstance(String appname,String version_code){
		APP_NAME = appname;
		VERSION_CODE = version_code;

		if(delegate ==null){
			createInstance();
		}
		return delegate;
	}

	/**
	 * Double-checked creation under the class lock, so concurrent first calls build only one
	 * instance.
	 */
	private static void createInstance(){
		if(delegate ==null){
			synchronized (AppointmentDelegate.class){
				if(delegate ==null){
					delegate = new AppointmentDelegate();
				}
			}
		}
	}

	public void showUserAppointmentsList(Context context, AppointmentsListCallback appointmentsListCallback, Boolean QREnabled,Boolean multiDoctor){

		mCallback = appointmentsListCallback;
		Intent intent = new Intent(context, AppointmentsVisitsParentFragment.class);
		isQREnabled = QREnabled;
		isMultiDoctor = multiDoctor;

		// The extra is put only when true. A reader's getBoolean returns false when it is absent.
		if (QREnabled) {
			intent.putExtra("qr_enabled",true);
		}
		context.startActivity(intent);
	}

	public void showUserAppointmentsListWithQR(Context context, AppointmentsListCallback appointmentsListCallback, Boolean multiDoctor){
		mCallback = appointmentsListCallback;
		isMultiDoctor = multiDoctor;

		Intent intent = new Intent(context, AppointmentsVisitsParentFragment.class);
		intent.putExtra("qr_enabled",true);

		// The list screen compares partner_name with APP_NAME before offering a queue number. The
		// extra is left out until getInstance has set a name.
		if(APP_NAME!=null) intent.putExtra("partner_name",APP_NAME);

		context.startActivity(intent);
	}

	public void initiateBookingForDoctor(Context context,String doctorName,String doctorIdNo,String department,String department_username,String clinicId){
		Intent intent = new Intent(context, AppointmentBookActivity.class);
		intent.putExtra("DOCTOR_NAME",doctorName);
		intent.putExtra("DOCTOR_NO",doctorIdNo);
		intent.putExtra("DEPARTMENT",department);
		intent.putExtra("DEPARTMENT_USERNAME",department_username);
		intent.putExtra("CLINIC_ID",clinicId);

		context.startActivity(intent);
	}

	public void initiateBookingForClinic(Context context,String hospitalId,String hospitalName,String departmentUsername,String clinicId){
		Intent intent = new Intent(context, AppointmentBookActivity.class);
		intent.putExtra("DOCTOR_NAME",hospitalId);
		intent.putExtra("DOCTOR_NO",hospitalName);
		intent.putExtra("CLINIC_ID",clinicId);
		intent.putExtra("DEPARTMENT_USERNAME",departmentUsername);

		context.startActivity(intent);
	}

	public AppointmentFetchResponse getAppointments(String phone_id) throws IOException {
		// Built without a presenter. The fetch runs on the caller's thread and may throw
		// IOException.
		AppointmentModelClass modelClass = new AppointmentModelClass();
		AppointmentFetchResponse response = modelClass.getAppointments(phone_id);
		return response;
	}

}
