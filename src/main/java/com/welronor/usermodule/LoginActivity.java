/*
 * Logs a user in by phone number and four-digit pin, then loads their profile before handing off
 * to the host app. A tap on the sign-in text checks connectivity, records the chosen user type and
 * runs the Saripaar validator. On success, LoginUser sends the credentials, and onApiCallSuccess
 * is then called twice in turn. It first receives a LoginResponse, which stores the token and
 * triggers getProfile, then a GetUserProfileResponse, which stores profile fields and starts the
 * home screen. One progress dialog is shared across both requests and is closed on the profile
 * result or on failure.
 */
package com.welronor.usermodule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LoginActivity extends AppCompatActivity implements Validator.ValidationListener, ApiCallback {

    /**
     * Saripaar checks rules by ascending order, so the required check (1) runs before this pattern
     * check (2); the value is trimmed and must fit a ten-digit pattern.
     */
    @Regex(pattern = "([\\d]{10})", message = "Enter valid Phone number", order = 2, trim = true)
    @Required(message = "Enter Phone No.", order = 1)
    EditText mPhone;

    /**
     * Checked after the phone rules (orders 3 and 4); the trimmed pin must fit a four-digit
     * pattern.
     */
    @Regex(pattern = "([\\d]{4})", message = "Invalid pin", order = 4, trim = true)
    @Required(message = "Pin cannot be empty", order = 3)
    EditText mPin;

    TextView txt_pin, txt_phno, forgot_pass, mRegister, mSubmit;


    /**
     * Set from the radio group on each sign-in tap; if neither button is checked it keeps whatever
     * value it had before.
     */
    UserType userType;
    RadioGroup typeOfUserRadioGroup;

    Crouton mCrouton;

    Toolbar toolbar;

    Validator mValidator;

    Context context;

    TextView login_facebook;

    TextView mWebsiteUrl;

    /**
     * Saved to prefs as PREF_IS_STUDENT after login; it stays false unless the student button was
     * checked at the last tap.
     */
    boolean isStudent;

    /**
     * Created in LoginUser and reused by getProfile and both API callbacks, so none of those may
     * run before LoginUser.
     */
    private ProgressDialog loginProgressDialog;

    /**
     * Reads the installed package's version code and compares it with the stored version_code
     * pref, which falls back to -1 when nothing is stored; if the package info cannot be read it
     * logs and returns.
     */
    private void checkFirstRunNew() {
        int versionCode;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (versionCode == MyPrefs.getInt(this, "version_code", -1)) {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        checkFirstRunNew();

        context = this;

        // Pans the window instead of resizing it when the keyboard opens, so the focused field
        // stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.module_activity_login);


        mPhone = (EditText) findViewById(R.id.phone_no);
        mPin = (EditText) findViewById(R.id.pin);
        mSubmit = (TextView) findViewById(R.id.sign_in);
        forgot_pass = (TextView) findViewById(R.id.forgot_pass);
        login_facebook = (TextView) findViewById(R.id.login_facebook);
        txt_phno = (TextView)findViewById(R.id.txt_phno);
        txt_pin = (TextView)findViewById(R.id.txt_pin);
        mRegister = (TextView)findViewById(R.id.register_text);

        // Overwrites the pref with the configured number each time this screen is created.
        MyPrefs.putString(context, "doctor_number_pref", AppConfigurations.DOCTOR_NUMBER);

        // The validator reads this activity's annotated fields and reports through
        // onValidationSucceeded or onValidationFailed once the listener below is set.
        mValidator = new Validator(this);

        mWebsiteUrl = (TextView) findViewById(R.id.website_url);
        mWebsiteUrl.setText("     " + AppConfigurations.WEBSITE);


        mValidator.setValidationListener(this);

        TextView tv_welcome_msg = (TextView) findViewById(R.id.tv_login_welcome_msg);
        tv_welcome_msg.setText("Login to use " + getString(R.string.app_name));

        typeOfUserRadioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // getSupportActionBar returns null under a theme without an action bar, hence the check
        // before hiding it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked before validation, so with no network the user only sees
                // the warning dialog and no request is made.
                if (isInternetAvailable()) {
                    if (typeOfUserRadioGroup.getCheckedRadioButtonId() == R.id.student_radio_btn) {
                        userType = UserType.STUDENT;
                        isStudent = true;
                    } else if (typeOfUserRadioGroup.getCheckedRadioButtonId() == R.id.patient_radio_btn) {
                        userType = UserType.PATIENT;
                        isStudent = false;
                    }
                    mValidator.validate();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Warning")
                            .setMessage("Please connect to the internet")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, null)
                            .show();
                }

            }
        });

        forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
                // Finishing here removes the login screen from the back stack, unlike the register
                // link below, which keeps it.
                finish();
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SignUpWalkThroughActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * True only when an active network exists and is connected or connecting; any exception while
     * querying is logged and treated as offline.
     */
    public boolean isInternetAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a non-cancellable progress dialog, then sends the phone number as username and the pin
     * as password; the reply arrives in onApiCallSuccess or onApiCallFailure because this activity
     * is passed as the callback.
     */
    public void LoginUser() {
        loginProgressDialog = new ProgressDialog(this);
        loginProgressDialog.setMessage("Logging in...");
        loginProgressDialog.setCancelable(false);
        loginProgressDialog.setIndeterminate(false);
        loginProgressDialog.show();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUsername(mPhone.getText().toString());
        loginRequest.setPassword(mPin.getText().toString());
        loginRequest.setLogin_type("patient");

        UserApiHandler.loginUser(loginRequest, this, this);
    }

    @Override
    public void onApiCallSuccess(Object result) {

        // Both API replies arrive through this one method and are told apart by type; any other
        // result type is ignored.
        if (result instanceof LoginResponse) {

            LoginResponse response = (LoginResponse) result;

            String token = response.getData().getAuth_token();
            String for_user = response.getData().getFor_user();

            // Token, credentials and the student flag are persisted so later screens and launches
            // can read them.
            MyPrefs.putString(this, "auth_token", token);
            MyPrefs.putString(this, "for_user", for_user);

            MyPrefs.putBoolean(context, "pref_registered", true);
            MyPrefs.putString(context, "phone_id", mPhone.getText().toString());
            MyPrefs.putString(context, "pref_pin", mPin.getText().toString());
            MyPrefs.putBoolean(context, "PREF_IS_STUDENT", isStudent);

            // Chains the profile request; the progress dialog stays open until that reply or a
            // failure.
            getProfile();

        } else if (result instanceof GetUserProfileResponse) {

            loginProgressDialog.setMessage("User Profile fetched");
            loginProgressDialog.dismiss();

            GetUserProfileResponse response = (GetUserProfileResponse) result;

            String username = response.getData().getFields().getUser().getFirstName();

            String userPack = response.getData().getFields().getSubscription();
            MyPrefs.putString(context, "USER_PACK", userPack);
            Constants.USER_PACK = userPack;

            // A name without a space yields a one-element array, so index 1 throws after the first
            // name is already stored, and the last part falls back to an empty string.
            try {
                String[] splitName = username.split(" ");

                MyPrefs.putString(context, "pref_first_name", splitName[0]);
                MyPrefs.putString(context, "pref_last_class", splitName[1]);

            } catch (IndexOutOfBoundsException e) {
                MyPrefs.putString(context, "pref_last_class", "");
            }

            String dob = response.getData().getFields().getDateOfBirth();
            // Converts the date of birth to milliseconds and back into a string, using the
            // HelperFunctions format selectors 1 and 5.
            long DOB = HelperFunctions.convertDateStringTolong(dob, 1);
            String finalDateString = HelperFunctions.convertLongToDate(DOB, 5);

            String gender = response.getData().getFields().getGender();

            MyPrefs.putString(context, "pref_student_dob", finalDateString);
            MyPrefs.putString(context, "pref_gender", gender);

            String mainAccountUserName = username;
            String mainAccountUserDob = finalDateString;
            String mainAccountUserGender = gender;

            // The same name, date and gender are stored a second time under main_account_* keys
            // through the application context.
            MyPrefs.putString(MyApplication.getContext(), "main_account_name", mainAccountUserName);
            MyPrefs.putString(MyApplication.getContext(), "main_account_dob", mainAccountUserDob);
            MyPrefs.putString(MyApplication.getContext(), "main_account_gender", mainAccountUserGender);

            // The host app registers the user for XMPP and opens its home screen; finishAffinity
            // then closes this activity and those below it in the task.
            UserDelegate.USER_MODULE_CALLBACK.registerUserForXmpp();
            UserDelegate.USER_MODULE_CALLBACK.startHomeActivity();
            finishAffinity();

            // The XMPP service is enqueued 2700 ms later, after the home screen has been started.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserDelegate.USER_MODULE_CALLBACK.enqueueXmppService();
                }
            }, 2700);

        }
    }

    @Override
    public void onApiCallFailure(String error) {
        // Re-enables the button that onValidationSucceeded disabled, so the user can retry.
        loginProgressDialog.dismiss();
        mSubmit.setText("Sign In");
        mSubmit.setEnabled(true);

        // A null error is reported as invalid credentials, the text "unauthorized access" in any
        // letter case as a bad username or password, and any other message is shown as received.
        if (error == null) {
            // Skips the dialog while the activity is finishing.
            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage("Invalid credentials.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } else if (error.toLowerCase().equals("unauthorized access")) {

            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage("Invalid username/password.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } else {
            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage(error)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Left empty, so a token refresh request from the API layer has no effect on this screen.
     */
    @Override
    public void onAuthTokenRefreshRequired() {

    }

    /**
     * Reuses the dialog opened by LoginUser, so it must only be called after that has run.
     */
    private void getProfile() {
        loginProgressDialog.setMessage("Fetching your profile...");
        UserApiHandler.getUserProfile(this, this);
    }

    @Override
    public void onValidationSucceeded() {
        // Clears an alert left by an earlier failed validation before signing in.
        if (mCrouton != null) {
            mCrouton.cancel();
        }

        // The button stays disabled until onApiCallFailure re-enables it, which blocks a second
        // submit while a request is in flight.
        mSubmit.setText("Signing In..");
        mSubmit.setEnabled(false);

        LoginUser();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {

        // Shows the failing rule's message and moves focus to the field that failed.
        mCrouton = Crouton.makeText(this, failedRule.getFailureMessage(), Style.ALERT);
        mCrouton.show();

        failedView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending or visible alerts so none outlive the activity.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {

        // When UserDelegate's static app name or version code is null, the host's SplashActivity
        // is relaunched in a fresh task. The class name is built from the package stored in prefs,
        // so "com.example" gives "com.example.SplashActivity". If that class cannot be loaded, the
        // process exits.
        if (UserDelegate.APP_NAME == null || UserDelegate.VERSION_CODE == null) {
            try {
                Intent mIntent = new Intent(LoginActivity.this, Class.forName(MyPrefs.getString(LoginActivity.this, Constants.PACKAGE, "") + ".SplashActivity"));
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
