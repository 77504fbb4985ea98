/*
 * The entry screen of the user module, where the visitor picks existing-user login or new-user
 * sign-up. It hides the action bar, shows AppConfigurations.HOSPITAL_NAME as the welcome label,
 * and routes taps by view id. Back finishes the whole affinity stack. On restart, if
 * UserDelegate's static name or version code is null, it starts the host's SplashActivity in a new
 * task.
 */
package com.welronor.usermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;

public class UserSelectActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView existingUserTextView, newUserTextView;
    private TextView tv_appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_user_selected);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        existingUserTextView = findViewById(R.id.tv_existing);
        newUserTextView = findViewById(R.id.tv_new_user);
        tv_appName = findViewById(R.id.tv_welcome_label);
        tv_appName.setText(AppConfigurations.HOSPITAL_NAME);
        existingUserTextView.setOnClickListener(this);
        newUserTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two views registered in onCreate reach this listener; any other id would do
        // nothing.
        if (id == R.id.tv_existing) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.tv_new_user) {
            startActivity(new Intent(this, SignUpWalkThroughActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every one below it with the same affinity, so
        // back leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onRestart() {
        if (UserDelegate.APP_NAME == null || UserDelegate.VERSION_CODE == null) {
            Intent intent = null;
            try {
                // The class name is the stored package plus ".SplashActivity"; if no such class
                // loads, the process exits.
                intent = new Intent(this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".SplashActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
        super.onRestart();
    }
}
