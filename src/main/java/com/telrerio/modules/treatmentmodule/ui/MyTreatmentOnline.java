/*
 * Shows a month calendar and an expandable list for one treatment, filled from a user activities
 * request sent when the view is created. getUserActivities builds the request from stored
 * preferences and the fragment's arguments and runs it on the io scheduler. On success it hands
 * the returned activities and the "medicine_details" argument to CalendarAdherenceClass, which
 * draws the statuses. onStop cancels the request and the adherence work and records whether the
 * fetch was still pending. onStart then repeats a fetch that was cut off.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.roomorama.caldroid.CaldroidFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTreatmentOnline extends Fragment {
    CaldroidFragment mCaldroidFragment;
    Activity mActivity;
    ExpandableListView mExpandableListView;
    CalendarAdherenceClass calendarAdherenceClass;
    FrameLayout mCalendarView;
    ArrayList<JSONObject> jsonObjects;
    Disposable disposable;
    /**
     * Shown while a fetch runs. onStop uses whether it is still showing to tell that a fetch was
     * cut off.
     */
    ProgressDialog progress;
    /**
     * Set by onStop when it closes a still-open fetch dialog; onStart clears it and acts on it.
     */
    boolean fetchCutOff;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View calendar_view = inflater.inflate(R.layout.fragment_calendar_online, container, false);
        mCalendarView = (FrameLayout) calendar_view.findViewById(R.id.calendar_view);
        mCaldroidFragment = new CaldroidFragment();
        mActivity = getActivity();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so it is raised by one: in March it reads 2 and the
        // calendar gets 3.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

        // The child fragment manager ties the calendar to this fragment's lifecycle and places it
        // in the calendar_view frame.
        FragmentManager fragmentManagerOnline = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManagerOnline.beginTransaction();
        mCaldroidFragment.setArguments(args);
        fragmentTransaction.replace(R.id.calendar_view, mCaldroidFragment).commit();

        mExpandableListView = (ExpandableListView) calendar_view.findViewById(R.id.duration_expandable_listview);
        jsonObjects = new ArrayList<>();
        // The request's callback fills the list and calendar later, so the view is returned before
        // any data arrives.
        getUserActivities();
        return calendar_view;
    }

    /**
     * Requires arguments holding "target_phone". Without them the exception is printed and nothing
     * is sent, and this happens before any dialog is shown.
     */
    void getUserActivities() {
        final JSONObject jsonObject = new JSONObject();
        try {

            String username = MyPrefs.getString(getActivity(), "phone_id", "");
            String target_phone = getArguments().getString("target_phone");
            jsonObject.put("username", username);
            jsonObject.put("target_phone", target_phone);
            jsonObject.put("device_id", MyPrefs.getString(mActivity, "pref_pin", ""));
            jsonObject.put("treatment_name", MyPrefs.getString(mActivity, "treatment_name", ""));
            // The dialog is shown before subscribing so that it stays open until a callback or
            // onStop closes it.
            progress = ProgressDialog.show(mActivity, null, "Fetching.Please Wait..", true);

            // The POST runs on the io scheduler once subscribed, and its answer is handled on the
            // main thread.
            Observable.defer(new Callable<ObservableSource<String>>() {
                @Override
                public ObservableSource<String> call() throws Exception {
                    String data = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE).postRequest("https://treatment-service.example/api/get_user_activities", jsonObject.toString());

                    return Observable.just(data);
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so that onStop can cancel the request.
                            disposable = d;
                        }

                        @Override
                        public void onNext(String string) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                // Only a "SUCCESS" result builds the adherence view from the
                                // "activities" array. A "FAILURE" result shows its "error_reason"
                                // as a toast.
                                if (jsonObject.getString("result").equals("SUCCESS")) {
                                    calendarAdherenceClass = new CalendarAdherenceClass(mActivity, mCaldroidFragment, mExpandableListView, jsonObject.getJSONArray("activities"), getArguments().getString("medicine_details"));
                                    calendarAdherenceClass.VisualiseTakenMissedStatus();
                                    progress.dismiss();
                                } else if (jsonObject.getString("result").equals("FAILURE")) {
                                    progress.dismiss();
                                    HelperFunctions.displayToast(getContext(), jsonObject.getString("error_reason"));
                                }
                            } catch (JSONException e) {
                                // An answer that is not JSON closes the dialog and shows nothing.
                                progress.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            progress.dismiss();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The become_caregiver item is hidden only when the host is CurrentTreatments. If the menu
        // lacks that item, findItem returns null and the resulting exception is printed.
        if (getActivity() instanceof CurrentTreatments) {
            try {
                menu.findItem(R.id.become_caregiver).setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the adherence work and the request. Once disposed, onNext and onError no longer
        // run, so the dialog has to be closed here instead.
        if (calendarAdherenceClass != null) {
            calendarAdherenceClass.onStop();
        }
        if (disposable != null) {
            disposable.dispose();
        }
        // A dialog that is still showing means no answer has arrived yet, so the fetch is marked
        // to be sent again on the next onStart.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            fetchCutOff = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends again the request that onStop cut off before it answered.
        if (fetchCutOff) {
            // Cleared before the new fetch, so a later onStart sends it again only if this fetch
            // is cut off too.
            fetchCutOff = false;
            getUserActivities();
        }
    }
}
