/*
 * Hosts the app's main screen. On creation it sets up analytics, an update prompt, the
 * bottom-navigation fragments, push-token registration, a daily alarm, chat and a treatment
 * refresh. Push registration takes two paths to the same endpoint: registerForFCM posts an already
 * stored token through an RxJava chain, while the broadcast receiver stores a newly delivered
 * token and posts it through AsynctaskGCM. That receiver is registered in onResume and
 * unregistered in onPause. All fragments share one placeholder container and are found again by
 * tag, which onBackPressed uses to choose between a double-press exit, a return to home or the
 * default back behaviour.
 */
package com.welronor.drrajuvyas;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welronor.chat_module.XmppChatDelegate;
import com.welronor.drrajuvyas.TelrerioContentActivity.TelrerioContentActivity;
import com.welronor.drrajuvyas.Utils.Analytics;
import com.welronor.usermodule.UserProfile;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.network.UpdateHelper;
import com.telrerio.modules.treatmentmodule.data.service.OnDayReceiver;
import com.telrerio.modules.treatmentmodule.ui.TreatmentBuilder;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {


    /**
     * Stays null unless assigned elsewhere, so the closeDrawer calls in showFragment and
     * onBackPressed are guarded by null checks.
     */
    private DrawerLayout mDrawerLayout;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    private BroadcastReceiver mBroadcastreceiver;

    /**
     * Separate from mDrawerLayout and checked only in onResume, with the same null guard.
     */
    private DrawerLayout drawerlayout;

    Disposable disposable;
    Toolbar toolbar;

    Fragment fragment;

    BottomNavigationView bottomNavigationView;

    /**
     * Set by the first back press on the home or MyTreatment fragment and cleared by a two-second
     * Handler timer, so only a second press inside that window counts as a double press.
     */
    boolean doubleBackToExitPressedOnce  = false;

    Context contex = null;

    /**
     * Built in onCreate before StartSchedule runs, because setRepeating needs this intent to be
     * non-null.
     */
    private PendingIntent pendingIntent;

    private boolean isNewVisit=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Kept so onOptionsItemSelected can build its intent with this activity as the context.
        contex = this;

        // Runs before any layout is set, and only if a token was stored by an earlier run's
        // receiver; on a first run it returns without posting.
        registerForFCM();


        if(Build.VERSION.SDK_INT>=21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Analytics.initAnalytics(this,getApplication());

        AppUpdater appUpdater = new AppUpdater(this);

        // The update prompt text is built around the app_name string resource.
        appUpdater.setContentOnUpdateAvailable("The new version of "+getString(R.string.app_name)+" app is available .Please update the app to enjoy a better experience.");
        appUpdater.setButtonUpdate("Update Now");
        appUpdater.showEvery(5);
        appUpdater.start();

        setContentView(R.layout.activity_home);


        bottomNavigationView=findViewById(R.id.bottom_navigation_view);





        // Shows home before the listener is attached; none of the bottom-navigation fragments is
        // added to the back stack.
        switchToFragment(new HomeFragmentNew(),"HOME_FRAGMENT");


        bottomNavigationView.setOnNavigationItemSelectedListener(HomeActivity.this);


        // Clears the static TreatmentBuilder.tpd whenever this activity is created, so it starts
        // out null here.
        if(TreatmentBuilder.tpd!=null)
            TreatmentBuilder.tpd=null;


        HelperFunctions.checkFirstRun(this);


        mBroadcastreceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals(
                        "RegistrationSuccess")) {
                    // gcm successfully registered
                    String token = intent.getStringExtra("token");
                    // Saving the token first lets registerForFCM find it on the next onCreate.
                    MyPrefs.putString(HomeActivity.this,FirebaseConstants.PREF_FIREBASE_TOKEN,token);

                    JSONObject jsonObject = new JSONObject();

                    try {
                        // Unlike registerGCM, dev_id here is the bare phone_id and no reg_type is
                        // sent; a JSONException leaves a partly filled object that is still
                        // posted.
                        jsonObject.put("dev_id", MyPrefs.getString(HomeActivity.this,"phone_id", ""));
                        jsonObject.put("reg_id", token);
                        jsonObject.put("name", MyPrefs.getString(HomeActivity.this, "pref_first_name", ""));
                        jsonObject.put("username", MyPrefs.getString(HomeActivity.this.getApplicationContext(),
                                "phone_id", ""));
                        jsonObject.put("device_id", MyPrefs.getString(HomeActivity.this.getApplicationContext(),
                                "pref_pin", ""));

                    } catch (JSONException e) {
                    }
                    String ROOT_URL = "https://clinicapp.example/telrerio/";
                    String url = ROOT_URL.replace("telrerio/", "");
                    url = url + "messaging/gcm_register";
                    new AsynctaskGCM(HomeActivity.this, jsonObject.toString()).execute(url);

                } else if (intent.getAction().equals(
                        "RegistrationError")) {
                }

            }

        };

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        // Only SUCCESS starts GCMIntentService. A user-resolvable error and an unsupported device
        // each show a toast and skip the service.
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                Toast.makeText(getApplicationContext(),
                        "Google Play Services is not installed",
                        Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(getApplicationContext(), "Device doesn't support Google Play",
                        Toast.LENGTH_LONG).show();
            }
        }
        else
            startService(new Intent(this, GCMIntentService.class));


        Intent intent = new Intent(getApplicationContext(), OnDayReceiver.class);
        // Request code 0 with no flags, so later calls with an equal intent get the same
        // PendingIntent back.
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

        StartSchedule(getApplicationContext());


        // Initialize xmpp chat services
        XmppChatDelegate xcd= XmppChatDelegate.getInstance("DrSampleClinic","1");
        // Uses the same ("DrSampleClinic", "1") pair that is passed to OkhttpClientManager and
        // TreatmentModuleDelegate.
        xcd.startXmppChat(this);


        updateTreatment();

    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Each tap builds a new fragment, even when the tab is already showing. The method returns
        // true for any item, so the tapped item is shown as selected.
        if(item.getItemId()==R.id.img_home){

            switchToFragment(new HomeFragmentNew(),"HOME_FRAGMENT");
        }

        if(item.getItemId()==R.id.img_news){

            switchToFragment(new TelrerioContentActivity(),"CONTENT_FRAGMENT");

        }
        if(item.getItemId()==R.id.img_profile){

            switchToFragment(new UserProfile(),"USERPROFILE_FRAGMENT");
        }


        return true;
    }

    void switchToFragment(Fragment f, String tag){
        // Uses replace without addToBackStack, so Back from the content or profile tab reaches the
        // last branch of onBackPressed and returns to home.
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, f, tag).commit();

    }


    private static final String FIREBASE_PUSH_PHONE_PROTOCOL = "fcm";

    private void registerForFCM()
    {

        String fbToken = MyPrefs.getString(this, FirebaseConstants.PREF_FIREBASE_TOKEN,null);

        if (fbToken == null)
        {
            // Firebase token not available yet
            return;
        }

        String patientId = MyPrefs.getString(this, "phone_id", "");

        // For phone_id "42" the dev_id becomes "42@DrSampleClinic/android/patient"; an empty
        // phone_id gives "@DrSampleClinic/android/patient".
        registerGCM(patientId + "@DrSampleClinic/android/patient", fbToken, FIREBASE_PUSH_PHONE_PROTOCOL, patientId, "DrSampleClinic");


    }


    /**
     * s is sent as dev_id, value as reg_id and fcm as reg_type; name, username and device_id come
     * from preferences read through MyApplication's context.
     */
    public void registerGCM(String s, String value, String fcm, String localPatientId, String clientShortcode) {
        String ROOT_URL = "https://clinicapp.example/telrerio/";

        // Both registration paths reach the same endpoint. This one strips "/telrerio/" and appends a
        // path starting with "/". The receiver path strips "telrerio/" and appends a path without
        // one, so neither doubles the slash.
        String REAL_API = ROOT_URL.replace("/telrerio/", "");

        REAL_API = REAL_API + "/messaging/gcm_register";


        JSONObject jsonArgsGcmRegister = new JSONObject();


        try {
            jsonArgsGcmRegister.put("dev_id", s);

            jsonArgsGcmRegister.put("reg_id", value);
            jsonArgsGcmRegister.put("reg_type", fcm);


            jsonArgsGcmRegister.put("name", MyPrefs.getString( MyApplication.getContext(), "pref_first_name", ""));

            jsonArgsGcmRegister.put("username", MyPrefs.getString(MyApplication.getContext(),
                    "phone_id", ""));
            jsonArgsGcmRegister.put("device_id", MyPrefs.getString(MyApplication.getContext(),
                    "pref_pin", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String finalREAL_API = REAL_API;


        // defer postpones the blocking postRequest until subscription. subscribeOn(io) runs it off
        // the main thread, and observeOn(mainThread) delivers the result to the observer below.
        Observable.defer(new Callable<ObservableSource<? extends String>>() {


            @Override
            public ObservableSource<? extends String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance("DrSampleClinic","1").postRequest(finalREAL_API, jsonArgsGcmRegister.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String response) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void StartSchedule(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Fires now and then every 86,400,000 ms (24 × 60 × 60 × 1000, one day). Because the
        // PendingIntent matches, each onCreate replaces the earlier alarm and restarts the cycle
        // from the current time.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 24 * 60 * 60 * 1000, pendingIntent);
    }


    private void initialiseHomeFragment() {


        fragment = new HomeFragmentNew();

        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays fixed during the loop; one pop is
        // queued for each entry present when the loop starts.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }


        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment, "HOME_FRAGMENT").commit();



    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        // Unlike switchToFragment, this adds the transaction to the back stack under the
        // fragment's class name, so Back can undo it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.placeholder, fragment, tag)
                .addToBackStack(fragment.getClass().getName())
                .commit();

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void updateTreatment() {
        UpdateHelper updateHelper=new UpdateHelper(HomeActivity.this,false,false);

        // Obtained before UpdateMyTreatments runs; the returned instance is not kept.
        TreatmentModuleDelegate.getInstance("DrSampleClinic","1");

            updateHelper.UpdateMyTreatments();

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the two registrations in onResume, so the token receiver only listens while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastreceiver);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.info) {

            Intent intent = new Intent(contex, DoctorProfileActivity.class);
            startActivity(intent);

        } else if(item.getItemId()==R.id.logout)
        {

            // The registered flag is cleared before Utility.logoutTasks runs, and the activity
            // then finishes. The info item instead falls through to the superclass call.
            MyPrefs.putBoolean(HomeActivity.this,"pref_registered",false);
            Utility.logoutTasks(HomeActivity.this);
            HomeActivity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The logout work lives in Utility.logoutTasks, which the menu item and the token-expiry paths
     * call.
     */
    private void logOutTasks() {
        Utility.logoutTasks(this);
    }

    @Override
    public void onResume() {
        super.onResume();


        if (drawerlayout != null) {
            drawerlayout.closeDrawer(Gravity.LEFT);
        }

        String image = MyPrefs.getString(HomeActivity.this, "pref_image_url", "");
        if (!image.equalsIgnoreCase("")) {
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        }


        // The same receiver is registered once per action, because each IntentFilter here names
        // only one action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastreceiver,
                new IntentFilter("RegistrationSuccess"));


        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastreceiver,
                new IntentFilter("RegistrationError"));


    }



    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();


        // Home visible: a second press within 2000 ms sends the user to the launcher without
        // finishing this activity. With presses at 0 s and 1.5 s the app leaves; with presses at 0
        // s and 2.5 s the second press again only shows the toast.
        if (getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT").isVisible()) {

            if (doubleBackToExitPressedOnce) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit the app", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);


        } else if ((getSupportFragmentManager().findFragmentByTag("MyTreatment") != null && getSupportFragmentManager().findFragmentByTag("MyTreatment").isVisible())) {


            // MyTreatment visible: the second press clears the back stack, shows a new home
            // fragment and resets the flag itself rather than waiting for the timer.
            if (doubleBackToExitPressedOnce) {
                fragment = new HomeFragmentNew();

                FragmentManager fm1 = getSupportFragmentManager();
                for (int i = 0; i < fm1.getBackStackEntryCount(); ++i) {
                    fm1.popBackStack();
                }


                getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment, "HOME_FRAGMENT").commit();

                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                this.doubleBackToExitPressedOnce = false;
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        } else {

            // Any other fragment uses the default back behaviour while entries remain. With an
            // empty stack, as after a bottom-navigation switch, it falls back to a new home
            // fragment.
            if (fm.getBackStackEntryCount() != 0) {
                super.onBackPressed();
            } else {
                fragment = new HomeFragmentNew();
                FragmentManager fm1 = getSupportFragmentManager();
                for (int i = 0; i < fm1.getBackStackEntryCount(); ++i) {
                    fm1.popBackStack();
                }


                getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment, "HOME_FRAGMENT").commit();

            }



        }

    }

    /**
     * Posts the JSON body passed to the constructor to the URL given to execute and parses the
     * reply; any network or parse exception yields null.
     */
    public class AsynctaskGCM extends AsyncTask<String, Void, JSONObject> {

        String namevaluepairs;
        Activity mActivity;

        public AsynctaskGCM(Activity activity, String namevaluepairs) {
            super();
            this.namevaluepairs = namevaluepairs;
            mActivity = activity;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject jobject;

            String url = params[0];

            try {
                // Runs on the AsyncTask worker thread, so the blocking request stays off the main
                // thread.
                String jsonStr = OkhttpClientManager.getInstance("DrSampleClinic","1").postRequest(url, namevaluepairs);
                jobject = new JSONObject(jsonStr);


            } catch (Exception e) {
                jobject = null;
                e.printStackTrace();
            }

            if (jobject != null)
                return jobject;
            else
                return null;
        }
    }


    @Override
    protected void onStop() {
        // Releases the subscription held in disposable, if one was stored, when the activity
        // stops.
        super.onStop();
       if(disposable!=null){
           disposable.dispose();
       }
    }
}
