/*
 * Entry screen that shows the icon, configures the user module, starts an XMPP address lookup when
 * online and sets up analytics. It then picks a destination from the "for" extra and the deep-link
 * path. After 1500 ms a posted runnable routes the user. Registered users go to broadcast,
 * appointments, student home or home. Unregistered users go to user selection, which receives the
 * partner name. The splash then finishes. onDestroy cancels the pending routing if the activity
 * dies first.
 */
package com.welronor.drrajuvyas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welronor.appointment_module.AppointmentDelegate;
import com.welronor.appointment_module.AppointmentsListCallback;
import com.welronor.broadcast_module.BroadcastDelegate;
import com.welronor.chat_module.XmppChatDelegate;
import com.welronor.doctor_departments_module.DoctorClinicsCallback;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.drrajuvyas.student.StudentHomeActivity;
import com.welronor.usermodule.UserDelegate;
import com.welronor.usermodule.UserModuleCallback;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the routing runnable runs.
     */
    private static int SPLASH_TIME_OUT = 1500;
    /**
     * Static so other code can reach it without this activity; reassigned on every onCreate.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Non-null only when the deep link's segment matches. It then switches booking to the QR path,
     * and for an unregistered user it triggers the login toast and is passed to the user module.
     */
    String partner_name;
    /**
     * Kept as a field so onDestroy can remove exactly the routing post.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The deep-link URI, or null for a normal launch.
        Uri data = getIntent().getData();

        setContentView(R.layout.splash_layout);

        // A failure while loading the icon is printed, and the splash carries on.
        try {
            ImageView iv = findViewById(R.id.imageView4);
            Picasso.get().load(R.drawable.app_icon).error(R.drawable.app_icon).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Configured here so the user module already has it when routing reaches the
        // user-selection call.
        setAppConfigurations();

        String fold_name = null;
        // The "for" extra sets the first destination; a matching deep link below overrides it with
        // appointment_booking.
        if (getIntent().getExtras() != null) {
            fold_name = getIntent().getExtras().getString("for");
        }

        setXmppIPAddress();

        Typeface font_bold = FontCache.getTypeFace("SourceSansPro_Bold.otf", SplashActivity.this);
        TextView tv_powered = findViewById(R.id.tv_powered);
        tv_powered.setTypeface(font_bold);

        /*This is for analytics*/
        analytics = GoogleAnalytics.getInstance(this);
        // Local hits are sent with a dispatch period of 1 second.
        analytics.setLocalDispatchPeriod(1);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");// Replace with your tracking ID.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        /*this is also for analytics*/


        if (data != null && data.getEncodedPath() != null && data.getEncodedPath().split("/").length > 3) {

            // The fourth path segment of the deep link names the partner app
            String s = data.getEncodedPath();
            // For the path "/a/b/SampleDoctor" the split gives ["", "a", "b", "SampleDoctor"]. The
            // leading slash makes element 0 empty, so index 3 is the third named segment.
            String[] split = s.split("/");
            // The match ignores case, but partner_name keeps the casing used in the link.
            if (split[3].equalsIgnoreCase("SampleDoctor")) {
                partner_name = data.getEncodedPath().split("/")[3];
                fold_name = "appointment_booking";
            } else {
                // On a mismatch the global Toasty style is set first, and fold_name keeps the
                // extra's value while partner_name stays null.
                setToasty(16);
                Toasty.error(getApplicationContext(), "Please use " +
                        data.getEncodedPath().split("/")[3] +
                        " app to generate Queue no.", Toast.LENGTH_LONG, true).show();
            }
        }

        if (fold_name != null) {
            Log.d("helloFriends", fold_name);
        }
        // fold_name is reassigned above, so the anonymous Runnable needs this copy, which is never
        // reassigned.
        String final_for = fold_name;
        splashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The flag is read when the runnable fires, 1500 ms after onCreate, and not at
                // launch.
                boolean isRegistered = MyPrefs.getBoolean(SplashActivity.this, "pref_registered", false);
                if (isRegistered) {

                    if (final_for != null) {
                        // An unknown value falls through to HomeActivity; the student flag is
                        // checked only when no destination is set.
                        switch (final_for) {
                            case "broadcast":

                                BroadcastDelegate.getInstance("SampleDoctor", "1").startBroadcastModule(SplashActivity.this);
                                break;

                            case "appointment_booking":
                                // Booking opened by a deep link takes the QR route; booking asked
                                // for only through the extra takes the normal list.
                                if (partner_name != null) {
                                    launchAppointmentsThroughQR();
                                } else {
                                    launchAppointmentsAndVisits();
                                }
                                break;
                            case "appointment_cancel":
                                launchAppointmentsAndVisits();
                                break;
                            default:
                                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                startActivity(intent);
                                break;
                        }
                    } else {
                        if (MyPrefs.getBoolean(SplashActivity.this, "PREF_IS_STUDENT", false)) {
                            Intent intent = new Intent(SplashActivity.this, StudentHomeActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }
                    }

                } else {
                    // The toast appears only for a matched deep link; user selection then receives
                    // partner_name, which may be null.
                    if (partner_name != null) {
                        Toasty.error(getApplicationContext(), "Please login first to generate queue number for your appointment", Toast.LENGTH_LONG, true).show();
                    }

                    UserDelegate.getInstance("SampleDoctor", "1")
                            .gotoUserSelectActivityThroughQR(SplashActivity.this, new UserModuleCallback() {
                                @Override
                                public void startHomeActivity() {
                                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void registerUserForXmpp() {
                                    XmppChatDelegate.getInstance("SampleDoctor", "1").registerUser(SplashActivity.this);
                                }

                                @Override
                                public void enqueueXmppService() {
                                    XmppChatDelegate.getInstance("SampleDoctor", "1").startXmppChat(SplashActivity.this);
                                }
                            }, partner_name);
                }

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        // Removes the pending routing runnable before teardown, so no screen is opened and finish
        // is not called after the splash is gone, for example when back is pressed during the
        // delay.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setXmppIPAddress() {
        // The lookup is skipped entirely for this launch when there is no connection.
        if (HelperFunctions.isInternetAvailable(getApplicationContext())) {
            XmppChatDelegate.getInstance("SampleDoctor", "1").retrieveDnsIpAddress();
        }
    }

    /**
     * Changes the process-wide Toasty style (red error, white text, the given size) for every
     * later toast until it is reconfigured.
     */
    private void setToasty(int errorTextSize) {
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.red))
                .setTextColor(getResources().getColor(R.color.white))
                .tintIcon(true)
                .setTextSize(errorTextSize)
                .apply();
    }

    /**
     * Same flow as the home fragment's appointments launcher, with the splash as context.
     */
    private void launchAppointmentsAndVisits() {
        AppointmentDelegate.getInstance("SampleDoctor", "1")
                .showUserAppointmentsList(SplashActivity.this, new AppointmentsListCallback() {
                    @Override
                    public void showDepartmentListing() {
                        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1")
                                .showClinicsListing(SplashActivity.this, "5550100100", new DoctorClinicsCallback() {
                                    @Override
                                    public void onClinicSelected(String clinicId) {
                                        AppointmentDelegate.getInstance("SampleDoctor", "1")
                                                .initiateBookingForDoctor(SplashActivity.this, "Sample Doctor",
                                                        "5550100100", "", "", clinicId);
                                    }
                                });
                    }

                    @Override
                    public void startHomeActivity(Context activityContext) {
                        activityContext.startActivity(new Intent(activityContext, HomeActivity.class));
                    }
                }, false, false);
    }

    private void launchAppointmentsThroughQR() {
        // Differs from launchAppointmentsAndVisits only in the QR listing call and its single
        // trailing flag.
        AppointmentDelegate.getInstance("SampleDoctor", "1")
                .showUserAppointmentsListWithQR(SplashActivity.this, new AppointmentsListCallback() {
                    @Override
                    public void showDepartmentListing() {
                        DoctorsDepartmentsDelegate.getInstance("SampleDoctor", "1")
                                .showClinicsListing(SplashActivity.this, "5550100100", new DoctorClinicsCallback() {
                                    @Override
                                    public void onClinicSelected(String clinicId) {
                                        AppointmentDelegate.getInstance("SampleDoctor", "1")
                                                .initiateBookingForDoctor(SplashActivity.this, "Sample Doctor",
                                                        "5550100100", "", "", clinicId);
                                    }
                                });
                    }

                    @Override
                    public void startHomeActivity(Context activityContext) {
                        activityContext.startActivity(new Intent(activityContext, HomeActivity.class));
                    }
                }, false);
    }

    private void setAppConfigurations() {
        // Three keys go to the user module: the fixed number, an empty website and the app_name
        // string as the hospital name.
        HashMap<String, String> configurations = new HashMap<>();

        //Doctor's contact number.
        configurations.put("doctor_number", "5550100100");

        //Hospital's website URL; none is set.
        configurations.put("website", "");

        //Hospital/clinic name.
        configurations.put("hospital_name", getString(R.string.app_name));
        UserDelegate.getInstance("SampleDoctor", "1").setConfiguration(configurations);
    }

}
