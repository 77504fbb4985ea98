/*
 * Acts as a hub for a user's medical data, where four cards each open one section. Profile viewing
 * and editing are fragments placed in the placeholder container and added to the back stack, so
 * Back returns to the cards. Medical history and family members open as separate activities, and
 * body vitals are handed to a callback supplied by the host app. onRestart sends the user to the
 * host's home screen when the shared static setup values are null.
 */
package com.welronor.usermodule;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telrerio.naviahelp.Constants;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.MyPrefs;

public class MedicalProfile extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;

    TextView tv_user_profile, tv_body_vitals, tv_medical_history, tv_family_members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_medical_profile);

        tv_user_profile = (TextView) findViewById(R.id.tv_user_profile);
        tv_body_vitals = (TextView) findViewById(R.id.tv_body_vitals);
        tv_medical_history = (TextView) findViewById(R.id.tv_medical_history);
        tv_family_members = (TextView) findViewById(R.id.tv_family_members);

        // One cached typeface is shared by all four titles.
        Typeface regular = FontCache.getTypeFace("BarlowSemiBold.otf", this);
        tv_user_profile.setTypeface(regular);
        tv_body_vitals.setTypeface(regular);
        tv_medical_history.setTypeface(regular);
        tv_family_members.setTypeface(regular);

        CardView card_user_profile = (CardView) findViewById(R.id.card_user_profile);
        CardView card_body_vitals = (CardView) findViewById(R.id.card_body_vitals);
        CardView card_medical_history = (CardView) findViewById(R.id.card_medical_history);
        CardView card_family = (CardView) findViewById(R.id.card_family);

        card_user_profile.setOnClickListener(this);
        card_body_vitals.setOnClickListener(this);
        card_medical_history.setOnClickListener(this);
        card_family.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);

        // Clears the toolbar title so it shows no text; onBackPressed clears it again.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, otherwise getSupportActionBar would return null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.card_user_profile) {
            UserProfile userProfile = new UserProfile();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replacing into the placeholder with addToBackStack lets Back remove the fragment and
            // show the cards again.
            fragmentTransaction.replace(R.id.placeholder, userProfile);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (id == R.id.card_body_vitals) {

            // The body vitals screen comes from the host app; with no callback registered, the tap
            // does nothing.
            if (UserDelegate.USER_PROFILE_CALLBACK != null) {
                UserDelegate.USER_PROFILE_CALLBACK.openBodyVitals(MedicalProfile.this);
            }
        } else if (id == R.id.card_medical_history) {

            startActivity(new Intent(this, MedicalInformationActivity.class));
        } else if (id == R.id.card_family) {
            startActivity(new Intent(this, FamilyMemberActivity.class));
        }

    }

        /**
         * Home behaves as Back, and the edit item swaps the profile editor into the placeholder;
         * every item returns true, so the superclass never handles a selection here.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            if(item.getItemId() == android.R.id.home){
                onBackPressed();
            }

            if(item.getItemId() == R.id.action_edit)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                UserProfileEdit userProfileEdit = new UserProfileEdit();
                fragmentTransaction.replace(R.id.placeholder,userProfileEdit);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                return true;
            }

            return true;
        }

    @Override
    public void onBackPressed() {
        // Resets the toolbar title to empty before the default handling pops the top fragment or
        // closes the screen.
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        toolbar.setTitle("");
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {

        // Same recovery as the login screen but aimed at the host's HomeActivity: with null static
        // setup values the task is cleared and restarted there, and a missing class exits the
        // process.
        if (UserDelegate.APP_NAME == null || UserDelegate.VERSION_CODE == null) {
            try {
                Intent mIntent = new Intent(MedicalProfile.this, Class.forName(MyPrefs.getString(MedicalProfile.this, Constants.PACKAGE, "") + ".HomeActivity"));
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                MedicalProfile.this.startActivity(mIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
        super.onRestart();
    }
}
