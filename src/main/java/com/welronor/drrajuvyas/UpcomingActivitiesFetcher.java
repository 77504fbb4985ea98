package com.welronor.drrajuvyas;

import android.content.Context;

import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.appointment_module.AppointmentDelegate;
import com.welronor.appointment_module.AppointmentFetchResponse;
import com.welronor.appointment_module.AppointmentsListItem;
import com.welronor.drrajuvyas.health_activity.data.ActivityType;
import com.welronor.drrajuvyas.health_activity.data.HealthActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Finds what comes next for the home pager: the next treatment task from the local store and the
 * next appointment from the appointment module, as HealthActivity items (treatment first).
 */
public class UpcomingActivitiesFetcher {

    private static final String AUTH_TOKEN_EXPIRED = "auth_token_refresh_required";

    /**
     * Runs on an io thread and answers on the main thread: an ArrayList of HealthActivity on
     * success (empty when nothing is upcoming), onAuthTokenRefreshRequired when the server asks
     * for a new token, or onApiCallFailure with the error's message.
     */
    public void getFirstAppointmentActivityAndTreatment(final Context context, final ResponseCallback callback) {
        final Context appContext = context.getApplicationContext();
        Observable.defer(new Callable<ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> call() throws Exception {
                ArrayList<HealthActivity> upcoming = new ArrayList<>();
                HealthActivity treatment = nextTreatment(appContext);
                if (treatment != null) {
                    upcoming.add(treatment);
                }
                String phoneId = MyPrefs.getString(appContext, "phone_id", "");
                AppointmentFetchResponse response = AppointmentDelegate.getInstance("SampleDoctor", "1").getAppointments(phoneId);
                if (AUTH_TOKEN_EXPIRED.equals(response.getResult())) {
                    return Observable.just((Object) AUTH_TOKEN_EXPIRED);
                }
                if ("SUCCESS".equals(response.getResult())) {
                    HealthActivity appointment = nextAppointment(response);
                    if (appointment != null) {
                        upcoming.add(appointment);
                    }
                }
                return Observable.just((Object) upcoming);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object result) {
                        if (AUTH_TOKEN_EXPIRED.equals(result)) {
                            callback.onAuthTokenRefreshRequired();
                        } else {
                            callback.onApiCallSuccess(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onApiCallFailure(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The local task due soonest after now, labelled "notes (name)" as the upcoming list labels
     * it, with its date as "dd/MM/yyyy" and its time as "hh:mm a"; null when none is due.
     */
    private static HealthActivity nextTreatment(Context context) {
        Task next = null;
        long now = System.currentTimeMillis();
        for (Task task : TasksDataSource.getInstance(context).getAllTasks()) {
            if (task.getDateDue() > now && (next == null || task.getDateDue() < next.getDateDue())) {
                next = task;
            }
        }
        if (next == null) {
            return null;
        }
        HealthActivity healthActivity = new HealthActivity();
        healthActivity.setName(next.getNotes() + " (" + next.getName() + ")");
        healthActivity.setTimeMillis(next.getDateDue());
        healthActivity.setDate(HelperFunctions.convertLongToDate(next.getDateDue(), 3));
        healthActivity.setTime(new SimpleDateFormat("hh:mm a").format(new Date(next.getDateDue())));
        healthActivity.setType(ActivityType.TREATMENT);
        return healthActivity;
    }

    /**
     * The booked appointment that starts soonest after now, with its booking date ("yyyy-MM-dd")
     * as the date and its time in 12-hour form; null when none is ahead.
     */
    private static HealthActivity nextAppointment(AppointmentFetchResponse response) {
        HealthActivity next = null;
        long now = System.currentTimeMillis();
        if (response.getData() == null) {
            return null;
        }
        for (AppointmentFetchResponse.AppointmentDataItem dataItem : response.getData()) {
            AppointmentsListItem item = dataItem.getAppointmentsListItem();
            long millis = HelperFunctions.convertDateStringTolong(item.getBookingDate() + " " + item.getBookingTime(), 7);
            if (millis > now && (next == null || millis < next.getTimeMillis())) {
                next = new HealthActivity();
                next.setName("Appointment with Dr. " + item.getDoctorName());
                next.setTimeMillis(millis);
                next.setDate(item.getBookingDate());
                next.setTime(HelperFunctions.convert24Hourto12Hour(item.getBookingTime()));
                next.setType(ActivityType.APPOINTMENT);
            }
        }
        return next;
    }
}
