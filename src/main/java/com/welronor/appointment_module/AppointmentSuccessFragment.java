/*
 * Booking confirmation screen. It reads the doctor name, date and time from the launching Intent,
 * formats them into three text views, and plays a circular reveal of the success panel once.
 * Tapping OK closes this screen and opens AppointmentsVisitsParentFragment. If the screen restarts
 * while AppointmentDelegate's VERSION_CODE or APP_NAME is null, it relaunches the host
 * HomeActivity in a cleared task instead.
 */
package com.welronor.appointment_module;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

public class AppointmentSuccessFragment extends AppCompatActivity {

    Activity mActivity;
    RelativeLayout rl_success;
    /**
     * Guards the reveal so that later focus changes, such as returning from a dialog, do not
     * replay it.
     */
    boolean revealShown;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_book_confirmation_module);
        mActivity = this;
        rl_success = (RelativeLayout)findViewById(R.id.rl_success);
        TextView doctor_name = (TextView)findViewById(R.id.tv_doctor_name);
        TextView date = (TextView)findViewById(R.id.tv_date);
        TextView time = (TextView)findViewById(R.id.tv_time);
        String doctor_name_string = getIntent().getStringExtra("DOCTOR_NAME");
        String date_string = getIntent().getStringExtra("DATE");
        String time_string = getIntent().getStringExtra("TIME");

        // Names already starting with "dr." or "dr " in any case are kept as they are. Other names
        // get a prefix, so "Smith" becomes "Dr. Smith". A missing extra throws here.
        if (doctor_name_string.toLowerCase().startsWith("dr.") || doctor_name_string.toLowerCase().startsWith("dr "))
            doctor_name.setText(doctor_name_string);
        else
            doctor_name.setText("Dr. "+doctor_name_string);

        date.setText(date_string);
        // The raw date set just above is replaced at once by the HelperFunctions round trip
        // through a long timestamp, so only the reformatted text is ever shown.
        date.setText(HelperFunctions.convertLongToDate(HelperFunctions.convertDateStringTolong(date_string,2),5));
        time.setText(HelperFunctions.convert24Hourto12Hour(time_string));

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks this screen to close, so the rest of onClick still runs and
                // starts the next activity, and the confirmation is not left on the back stack.
                finish();
                Intent intent = new Intent(AppointmentSuccessFragment.this, AppointmentsVisitsParentFragment.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout sizes are known once the window has focus, so the reveal gets real bounds. It
        // plays once, the first time focus is gained.
        if (hasFocus && !revealShown) {
            revealShown = true;
            showCircularRevealAnimation();
        }
    }



    void showCircularRevealAnimation(){
        int cx = rl_success.getRight()/2;
        int cy = rl_success.getBottom()/2;

        // The diagonal radius covers the whole panel. For example, a 300 by 400 px panel gives a
        // hypot of 500, cast to int.
        int finalRadius = (int) Math.hypot(rl_success.getWidth(), rl_success.getHeight());

        // Below Lollipop no animation runs, and the panel's visibility stays as the layout set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(rl_success, cx, cy, 0, finalRadius);
            // The panel is made visible before start, so the growing clip reveals it instead of it
            // appearing all at once.
            rl_success.setVisibility(View.VISIBLE);
            anim.setDuration(400);
            anim.start();
        }
    }

    @Override
    protected void onRestart() {

        // When either static is null, the host's HomeActivity, named by the stored package plus
        // ".HomeActivity", is started in a new, cleared task. If that class cannot be found, the
        // process exits.
        if (AppointmentDelegate.VERSION_CODE == null || AppointmentDelegate.APP_NAME == null) {
            try {
                Intent intent = new Intent(AppointmentSuccessFragment.this, Class.forName(MyPrefs.getString(AppointmentSuccessFragment.this, Constants.PACKAGE,"") + ".HomeActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }

        }

        // super.onRestart runs after any relaunch request, on both branches.
        super.onRestart();
    }
}
