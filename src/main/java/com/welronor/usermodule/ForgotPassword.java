/*
 * Runs the forgot/reset pin flow. The user's phone number and a new 4-digit pin first pass
 * Saripaar validation. Then sendRequest posts the number to the OTP endpoint, showotpdialog
 * compares the code the user types with the OTP the server returned, and registerUser posts the
 * new pin. Network calls run in deferred RxJava observables on the io scheduler, with results
 * handled on the main thread, and each subscription's Disposable is kept so onStop can dispose it.
 * The sign_in button doubles as a busy indicator: it is disabled with "Please wait..." while a
 * request runs and set back to "Reset Pin" on the request failure paths. The static fields hold
 * the views, the context and the OTP so the anonymous callbacks and the dialog can reach them.
 */
package com.welronor.usermodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * The phone must be exactly 10 digits after trimming. The order values set the sequence in
     * which Saripaar checks the annotated rules across all three fields, and this one comes first
     * (1).
     */
    @Regex(order = 1, message = "Enter a 10 digit registered Mobile number", pattern = "([\\d]{10})", trim = true)
    static EditText phone_no;
    /**
     * Confirm pin must be present and 4 digits. Its orders 4, 5 and 7 interleave with the pin's 2,
     * 3 and 6, so for pin "12" and confirm "12" both Required checks pass and the pin's regex at
     * order 6 is the first to fail.
     */
    @ConfirmPassword(order = 4)
    @Required(order = 5, message = "Confirm Pin")
    @Regex(order = 7, message = "Enter a 4 digit pin", pattern = "([\\d]{4})", trim = true)
    static EditText confirm_pin;
    @Password(order = 2)
    @Required(order = 3, message = "Enter Pin")
    @Regex(order = 6, message = "Enter a 4 digit pin", pattern = "([\\d]{4})", trim = true)
    static EditText pin;
    /**
     * Created in showotpdialog and static so the button handlers and registerUser can dismiss it.
     */
    static Dialog dialog1;
    /**
     * OTP carried by the send_otp response; the dialog's save button compares typed input against
     * it.
     */
    static String otp;
    /**
     * Set to this in onCreate; callbacks cast it back to Activity to check isFinishing before
     * showing alerts.
     */
    static Context context;
    /**
     * Last validation alert shown, kept so a later successful validation can cancel it.
     */
    Crouton mCrouton;

    static TextView sign_in;
    Validator mValidator;
    ImageView imageView;

    /**
     * Subscriptions for the change_password request, the OTP request and the logo; onStop disposes
     * any that are set.
     */
    Disposable disposable_forgetpassword;
    Disposable disposable_otp;
    Disposable disposable_logo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_forgot_password);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        imageView = (ImageView) findViewById(R.id.iconView);
        setSupportActionBar(toolbar);
        // The stored phone number prefills phone_no below; it is an empty string when none was
        // saved.
        String phone = MyPrefs.getString(this, "phone_id", "");
        sign_in = (TextView) findViewById(R.id.sign_in);
        phone_no = (EditText) findViewById(R.id.phone_no);
        phone_no = (EditText) findViewById(R.id.phone_no);
        pin = (EditText) findViewById(R.id.pin);

        confirm_pin = (EditText) findViewById(R.id.confirm_pin);
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        // Logged-out users see "Forgot Password" and may edit the number. Logged-in users get
        // "Reset Password" with the field locked, so the request uses the stored number.
        if (!UserDelegate.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE).isUserLoggedIn(this))
            getSupportActionBar().setTitle("Forgot Password");
        else {
            getSupportActionBar().setTitle("Reset Password");
            phone_no.setEnabled(false);
        }
        phone_no.setText(phone);
        // Extra rule added on top of the annotations: it passes only when both fields hold
        // identical text and otherwise fails with the password_does_not_match string.
        mValidator.put(confirm_pin, new Rule<EditText>(getString(R.string.password_does_not_match)) {
            @Override
            public boolean isValid(EditText editText) {
                return confirm_pin.getText().toString().equals(pin.getText().toString());
            }
        });
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "onCLick working");
                // An empty confirm field gets an inline error and skips validation entirely, so
                // that case never reaches the Crouton path.
                if (confirm_pin.getText().toString().equals(""))
                    confirm_pin.setError("Please confirm your pin");
                else {
                    mValidator.validate();
                }
            }
        });


        // The logo fetch runs independently of the pin flow. Failure and token-refresh callbacks
        // do nothing, leaving imageView unchanged.
        UserApiHandler.getLogoURL(new ApiCallback() {
            @Override
            public void onAuthTokenRefreshRequired() {

            }

            @Override
            public void onApiCallSuccess(Object result) {
                try {
                    // The cast can throw if result is not a String; the catch swallows that and
                    // any Picasso error. A null URL skips loading, and app_icon is shown while
                    // loading and if the load fails.
                    String logo = (String) result;
                    if (logo != null)
                        Picasso.get().load(logo).error(R.drawable.app_icon).placeholder(R.drawable.app_icon).into(imageView);
                } catch (Exception e) {

                }
            }

            @Override
            public void onApiCallFailure(String errorMsg) {

            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // Clears any alert left from an earlier failed attempt before sending.
        if (mCrouton != null)
            mCrouton.cancel();
        sendRequest();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Only the single failed rule's message is shown, then focus moves to that field.
        mCrouton = Crouton.makeText(this, failedRule.getFailureMessage(), Style.ALERT);
        mCrouton.show();
        failedView.requestFocus();
    }

    private void sendRequest() {
        // Disabling the button stops repeated taps from starting a second OTP request while this
        // one runs.
        sign_in.setText("Please wait...");
        sign_in.setEnabled(false);
        final JSONObject json = new JSONObject();
        try {
            // A JSONException here is only logged; the request still goes out with whatever json
            // holds.
            json.put("phone_number", phone_no.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // defer postpones the blocking postRequest until subscription, so it runs on the io thread
        // chosen by subscribeOn; Observable.just alone would call it on the main thread while the
        // chain is built. subscribeOn acts wherever it appears, while observeOn moves onNext and
        // onError to the main thread for view updates.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE).postRequest("https://healthapi.example/app/send_otp", json.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable_otp = d;
                    }

                    @Override
                    public void onNext(String s) {
                        JSONObject result = null;
                        try {
                            result = new JSONObject(s);
                            // Success is recognised only by this exact result text, and any other
                            // value takes the error branch. A missing "result" key throws
                            // JSONException and goes to the catch.
                            if (result.get("result").equals("OTP has been sent to the phone")) {
                                // getString throws JSONException if OTP is absent, which lands in
                                // the catch and restores the button.
                                otp = result.getString("OTP");
                                showotpdialog();
                            } else {

                                sign_in.setText("Reset Pin");
                                sign_in.setEnabled(true);
                                // The alert is skipped when the activity is finishing, since
                                // showing a dialog over a finishing activity can fail for lack of
                                // a valid window.
                                if (!((Activity) context).isFinishing()) {
                                    new AlertDialog.Builder(ForgotPassword.this).setMessage("Some error occurred.please try again").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                            .show();
                                }

                            }
                        } catch (JSONException e) {
                            sign_in.setText("Reset Pin");
                            sign_in.setEnabled(true);
                            Toasty.error(context, "Some error occurred.please try again").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        sign_in.setText("Reset Pin");
                        sign_in.setEnabled(true);
                        Toasty.error(context, "Some error occurred.please try again").show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Builds an untitled, non-cancelable dialog, so it can only close through its cancel or save
     * button.
     */
    public void showotpdialog() {
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.usermodule_otp_dialog);
        dialog1.setCancelable(false);
        final EditText otp1 = (EditText) dialog1.findViewById(R.id.otp);
        // Width is forced to MATCH_PARENT by copying the window attributes and setting them once
        // the dialog is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog1.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog1.show();
        dialog1.getWindow().setAttributes(lp);

        // Cancel closes the dialog and hands the button back, since sendRequest left it disabled.
        dialog1.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                sign_in.setText("Reset Pin");
                sign_in.setEnabled(true);
            }
        });
        dialog1.findViewById(R.id.save_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is a plain string comparison with the OTP from send_otp. For otp
                // "4821", typing "4821" proceeds to registerUser, and anything else shows the
                // alert.
                if (otp1.getText().toString().equals(otp)) {
                    registerUser();
                } else {
                    sign_in.setText("Please wait...");
                    sign_in.setEnabled(false);
                    if (!((Activity) context).isFinishing()) {
                        new AlertDialog.Builder(ForgotPassword.this).setMessage("Enter valid otp.").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Sends the new pin for the phone number to the server.
     */
    public void registerUser() {
        // The dialog closes before the request, so a failure below leaves the user on the main
        // form with the button restored.
        dialog1.dismiss();
        final JSONObject json = new JSONObject();
        try {
            // The phone number goes as username and the new pin as device_id.
            json.put("username", phone_no.getText().toString());
            json.put("device_id", pin.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE).postRequest("https://healthapi.example/app/change_password", json.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable_forgetpassword = d;
                    }

                    @Override
                    public void onNext(String s) {
                        JSONObject result;
                        try {
                            result = new JSONObject(s);
                            // Only the exact "SUCCESS" string counts; any other result restores
                            // the button and shows an alert.
                            if (result.get("result").equals("SUCCESS")) {
                                // Login state decides the exit: a logged-in user stays in the app,
                                // while a logged-out one is sent to login.
                                boolean isUserLoggedIn = UserDelegate.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE).isUserLoggedIn(ForgotPassword.this);
                                Toasty.success(context, "Pin reset is successful, login with new pin!").show();
                                if (isUserLoggedIn) {
                                    // The pin is saved before finish so the locally stored pin
                                    // equals the one just sent.
                                    updatePinInPrefs();
                                    finish();
                                } else {
                                    // CLEAR_TOP with NEW_TASK, followed by finishAffinity, leaves
                                    // LoginActivity as the entry point with the earlier screens
                                    // closed.
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            } else {
                                sign_in.setText("Reset Pin");
                                sign_in.setEnabled(true);
                                if (!((Activity) context).isFinishing()) {
                                    new AlertDialog.Builder(context).setMessage("Some error occurred.please try again").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                            .show();
                                }
                            }
                        } catch (JSONException e) {
                            sign_in.setText("Reset Pin");
                            sign_in.setEnabled(true);
                            Toasty.error(context, "Some error occurred.please try again").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        sign_in.setText("Reset Pin");
                        sign_in.setEnabled(true);
                        Toasty.error(context, "Some error occurred.please try again").show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }


    /**
     * Writes the pin field's current text under pref_pin. It is called only after a SUCCESS
     * response for a logged-in user.
     */
    private void updatePinInPrefs() {
        MyPrefs.putString(this, "pref_pin", pin.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // Users not yet registered are sent to LoginActivity and the whole task is finished,
        // instead of returning to the screen that opened this one.
        boolean isRegistered = MyPrefs.getBoolean(context, "pref_registered", false);
        if (isRegistered) {
            super.onBackPressed();
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops pending results from being delivered to callbacks that touch this
        // stopped screen's views.
        if (disposable_forgetpassword != null)
            disposable_forgetpassword.dispose();
        if (disposable_otp != null)
            disposable_otp.dispose();
        if (disposable_logo != null)
            disposable_logo.dispose();
    }

    @Override
    protected void onRestart() {
        // Null static app name or version code leads to restarting the app from the SplashActivity
        // in the package saved under Constants.PACKAGE, clearing the task.
        if (UserDelegate.APP_NAME == null || UserDelegate.VERSION_CODE == null) {
            try {
                Intent intent = new Intent(ForgotPassword.this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + "" + ".SplashActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // If that class cannot be found, the process exits.
                System.exit(0);
            }
        }
        super.onRestart();
    }
}
