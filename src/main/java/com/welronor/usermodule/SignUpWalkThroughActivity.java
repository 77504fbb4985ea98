/*
 * Hosts the sign-up steps, starting with FragmentNumber in the placeholder container. The app name
 * and version code extras from the launching intent are passed on as that fragment's arguments,
 * and a missing extra arrives there as null.
 */
package com.welronor.usermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;

public class SignUpWalkThroughActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_walkthrough);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment mFragment = new FragmentNumber();
        Bundle bundle = new Bundle();
        bundle.putString("app_name", getIntent().getStringExtra("app_name"));
        bundle.putString("version_code", getIntent().getStringExtra("version_code"));
        mFragment.setArguments(bundle);
        mFragmentManager.beginTransaction()
                .replace(R.id.placeholder, mFragment)
                .commit();
    }

    @Override
    protected void onRestart() {

        // Relaunches the host's SplashActivity in a fresh task when UserDelegate's static setup
        // values are null, and exits the process if that class cannot be found.
        if (UserDelegate.APP_NAME == null || UserDelegate.VERSION_CODE == null) {
            try {
                Intent mIntent = new Intent(SignUpWalkThroughActivity.this, Class.forName(MyPrefs.getString(SignUpWalkThroughActivity.this, Constants.PACKAGE, "") + ".SplashActivity"));
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
        super.onRestart();
    }
}
