/*
 * Builds the home dashboard: it greets the user by the stored first name, wires six tiles to one
 * click handler, and fills a pager with upcoming items. onClick sends each tile either to a local
 * screen or to a module delegate. On each resume, getFirstAppointmentAndTreatment fetches data
 * through UpcomingActivitiesFetcher and reports back through a ResponseCallback. A non-empty
 * result fills the pager and its dot indicator and then fades the container in. An expired auth
 * token logs the user out and restarts at SplashActivity. The host activity is captured in
 * onCreateView, and the callbacks and click handlers use it.
 */
package com.welronor.drrajuvyas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welronor.appointment_module.AppointmentDelegate;
import com.welronor.appointment_module.AppointmentsListCallback;
import com.welronor.body_vital_module.BodyVitalDelegate;
import com.welronor.doctor_departments_module.DoctorClinicsCallback;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.drrajuvyas.health_activity.ui.UpcomingActivity;
import com.telrerio.naviahelp.MyPrefs;

import es.dmoral.toasty.Toasty;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class HomeFragmentNew extends Fragment implements View.OnClickListener {

    Disposable disposable;
    ViewPager viewpagerHealthActivity;
    /**
     * Container around the pager; only animateRL makes it visible, so it shows only after a
     * non-empty fetch.
     */
    RelativeLayout rl_viewpager;
    TextView tv_label_welcome;
    ProgressBar progressBar;
    Boolean isMedicalProfileSkipped = true;
    /**
     * Rebound to the pager each time a fresh adapter is set.
     */
    ViewDot viewDotIndicator;
    ProgressDialog loginProgressDialog;
    /**
     * Set in onCreateView and used by the callbacks below as their context, so none of them should
     * run before the view exists.
     */
    Activity mActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home1, container, false);

        // Captured first because the preference read and the delegates below need a context.
        mActivity = getActivity();
        RelativeLayout rl_treatment = view.findViewById(R.id.rl_treatment);
        RelativeLayout rl_upcoming_activities = view.findViewById(R.id.rl_upcoming_activities);
        RelativeLayout rl_appointments = view.findViewById(R.id.rl_appointments);
        RelativeLayout rl_chat = view.findViewById(R.id.rl_chat);
        RelativeLayout rl_my_profile = view.findViewById(R.id.rl_my_profile);
        RelativeLayout rl_video_consultation = view.findViewById(R.id.video_consultation);

        rl_viewpager = view.findViewById(R.id.rl_upcoming_activity);

        viewpagerHealthActivity = view.findViewById(R.id.viewpager_upcoming);

        progressBar = view.findViewById(R.id.progressBar);

        viewDotIndicator = view.findViewById(R.id.indicator_notifs);

        TextView textView = view.findViewById(R.id.tv_name);
        // With no stored name the empty default makes the greeting read just "HELLO, ".
        String fName = MyPrefs.getString(mActivity, "pref_first_name", "");
        String name = "HELLO, " + fName;
        textView.setText(name);

        tv_label_welcome = view.findViewById(R.id.tv_label_welcome);

        // Every tile shares this fragment as its listener; onClick tells them apart by view id.
        rl_treatment.setOnClickListener(this);
        rl_appointments.setOnClickListener(this);
        rl_upcoming_activities.setOnClickListener(this);
        rl_chat.setOnClickListener(this);
        rl_chat.setOnClickListener(this);
        rl_my_profile.setOnClickListener(this);
        rl_video_consultation.setOnClickListener(this);

        // The ripple drawables are applied only on API 21 and above; older devices keep whatever
        // background the layout gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            rl_appointments.setBackground(getResources().getDrawable(R.drawable.bg_ripple_dark_green));
            rl_treatment.setBackground(getResources().getDrawable(R.drawable.bg_ripple_dark_green));
            rl_my_profile.setBackground(getResources().getDrawable(R.drawable.bg_ripple_dark_green));
            rl_upcoming_activities.setBackground(getResources().getDrawable(R.drawable.bg_ripple_dark_green));
            rl_chat.setBackground(getResources().getDrawable(R.drawable.bg_ripple_dark_green));
            rl_video_consultation.setBackground(getResources().getDrawable(R.drawable.bg_ripple_dark_green));
        }

        // Runs on every view creation, linking the departments module to the same number string
        // that the clinic listing and booking calls use.
        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1").linkWithSingleDoctor("5550100100");

        return view;
    }

    /**
     * Shows the progress bar, then hands off to the fetcher; every callback path hides the bar
     * again.
     */
    void getFirstAppointmentAndTreatment() {

        progressBar.setVisibility(View.VISIBLE);
        new UpcomingActivitiesFetcher().getFirstAppointmentActivityAndTreatment(getContext(), new ResponseCallback() {
            @Override
            public void onApiCallSuccess(Object response) {

                // A successful response must be an ArrayList; any other type makes this cast
                // throw.
                ArrayList list = (ArrayList) response;
                // An empty list leaves the pager, the indicator and the container as they were;
                // only the progress bar is hidden.
                if (list.size() > 0) {
                    // A new adapter replaces the old one on each successful fetch, so every resume
                    // refreshes the pages.
                    ViewPagerHealthActivity viewPagerHealthActivity = new ViewPagerHealthActivity(mActivity, list);
                    viewpagerHealthActivity.setAdapter(viewPagerHealthActivity);

                    viewDotIndicator.setViewPager(viewpagerHealthActivity);

                    animateRL();
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAuthTokenRefreshRequired() {
                progressBar.setVisibility(View.INVISIBLE);
                Utility.logoutTasks(mActivity);
                Toasty.error(mActivity, "Auth token expired. Please login again", Toast.LENGTH_LONG, true).show();
                Intent i = new Intent(mActivity, SplashActivity.class);
                mActivity.startActivity(i);
                mActivity.finish();
            }

            @Override
            public void onApiCallFailure(String errorMessage) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Waits 500 ms and then fades the container from alpha 0 to 1 over 1000 ms. Because of
     * fillAfter the view stays fully opaque afterwards. Each successful fetch replays the fade.
     */
    void animateRL() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                rl_viewpager.setAnimation(alphaAnimation);
                // Made visible before the animation starts so that the fade is what the user sees.
                rl_viewpager.setVisibility(View.VISIBLE);
                alphaAnimation.start();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_treatment:
                Intent treatments = new Intent(getContext(), TreatmentsVaccinationsClass.class);
                startActivity(treatments);
                break;

            case R.id.rl_appointments:
                launchAppointmentsAndVisits();
                break;

            case R.id.rl_upcoming_activities:
                Intent upcoming = new Intent(getContext(), UpcomingActivity.class);
                startActivity(upcoming);
                break;

            case R.id.rl_my_profile:
                // The profile tile opens the body vital module rather than a local screen.
                BodyVitalDelegate.getInstance("SampleDoctor", "1").startBodyVitalModule(mActivity);
                break;

            case R.id.rl_chat:
                Intent intent1 = new Intent(mActivity, MessageOptionsFragment.class);
                // MessageOptionsFragment reads these two extras back to build its broadcast
                // delegate.
                intent1.putExtra("appName", "SampleDoctor");
                intent1.putExtra("versionCode", "1");
                startActivity(intent1);
                break;

            case R.id.video_consultation:
                startActivity(new Intent(mActivity, AboutPartner.class));
                break;
        }
    }


    /**
     * Shows the user's appointments. If the list asks for departments, the clinics for the fixed
     * number are listed, and choosing one starts a booking with that clinic id and two empty
     * strings. The module's startHomeActivity opens HomeActivity from the context it supplies.
     */
    private void launchAppointmentsAndVisits() {
        AppointmentDelegate.getInstance("SampleDoctor", "1")
                .showUserAppointmentsList(mActivity, new AppointmentsListCallback() {
                    @Override
                    public void showDepartmentListing() {
                        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1")
                                .showClinicsListing(mActivity, "5550100100", new DoctorClinicsCallback() {
                                    @Override
                                    public void onClinicSelected(String clinicId) {
                                        AppointmentDelegate.getInstance("SampleDoctor", "1")
                                                .initiateBookingForDoctor(mActivity, "Sample Doctor", "5550100100", "", "", clinicId);
                                    }
                                });
                    }

                    @Override
                    public void startHomeActivity(Context activityContext) {
                        activityContext.startActivity(new Intent(activityContext, HomeActivity.class));
                    }
                }, false, false);
    }

    /**
     * Reloads the pager on every resume, 500 ms later, if the fragment is still added by then. The
     * fade then begins 500 ms after a successful fetch and lasts 1000 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    getFirstAppointmentAndTreatment();
            }
        }, 500);
    }

    @Override
    public void onStop() {
        // Releases any subscription held in disposable; a null field means there is nothing to
        // release.
        super.onStop();
        if (disposable != null)
            disposable.dispose();
    }
}
