/*
 * Lists the accounts linked to a main account and lets the user switch between that main account
 * and a linked one. When the stored main user is empty or equals the current phone_id, the active
 * phone_id and pin are saved as the main account's credentials. getAccounts then posts them on an
 * IO thread and builds FamilyAdapter rows from the linked_members reply on the main thread. Either
 * switch path, from the header button or from a row, rewrites phone_id and pref_pin and fetches
 * the profile, and onProfileFetchComplete restarts through the splash screen. onStop halts every
 * pending request, and onRestart resends the list request if it was cut off.
 */
package com.welronor.usermodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.naviahelp.Constants;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMemberActivity extends AppCompatActivity implements View.OnClickListener, UserProfileFetchCallBack {

    Activity mActivity;
    RecyclerView mRecyclerView;
    Typeface semiBold,regular;
    TextView tv_empty;
    ProgressBar progressBar;
    /**
     * Subscription of the latest getAccounts request, disposed in onStop.
     */
    Disposable disposable;
    FamilyAdapter patientListAdapter;
    TextView tv_switch_account;
    UserProfileApiCall userProfileApiCall;
    /**
     * Recreated on every getAccounts call, so a resent request starts from an empty list instead
     * of adding duplicates.
     */
    ArrayList<FamilyMemberItem> linkedMembersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_family_switch);

        mActivity = this;
        progressBar = findViewById(R.id.progressBar);
        semiBold = FontCache.getTypeFace("BarlowSemiBold.otf", mActivity);
        regular = FontCache.getTypeFace("BarlowRegular.otf", mActivity);

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Linked Members");
        setSupportActionBar(toolbar);
        HelperFunctions.changeToolbarTitle(toolbar, "BarlowBold.otf");
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        tv_empty = findViewById(R.id.tv_empty);

        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_dob = findViewById(R.id.tv_dob);
        TextView tv_gender = findViewById(R.id.tv_gender);

        tv_name.setText(MyPrefs.getString(mActivity,"main_account_name", ""));
        tv_gender.setText(MyPrefs.getString(mActivity,"main_account_gender", ""));
        tv_dob.setText(MyPrefs.getString(mActivity,"main_account_dob", ""));
        tv_name.setTypeface(semiBold);
        tv_dob.setTypeface(regular);
        tv_gender.setTypeface(regular);
        tv_switch_account = findViewById(R.id.tv_switch_to_account);
        tv_switch_account.setTypeface(semiBold);

        tv_switch_account.setOnClickListener(this);

        // The header button is shown as current and disabled when the main user is unset or is the
        // one now active. In that case the active phone_id and pin are saved as the main account,
        // so the first visit fixes which account is the main one. While a linked member is active,
        // the button stays enabled and switches back.
        if (MyPrefs.getString(mActivity, "PREF_MAIN_USER", "").equals(MyPrefs.getString(mActivity,"phone_id", "")) ||
                MyPrefs.getString(mActivity, "PREF_MAIN_USER", "").equals("")) {
            tv_switch_account.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.green_main));
            tv_switch_account.setText("YOUR CURRENT ACCOUNT");
            tv_switch_account.setEnabled(false);
            MyPrefs.putString(mActivity, "PREF_MAIN_USER",MyPrefs.getString(mActivity, "phone_id", ""));
            MyPrefs.putString(mActivity, "PREF_MAIN_PASS",MyPrefs.getString(mActivity, "pref_pin", ""));
        }



        getAccounts();
    }

    void getAccounts() {

        // The spinner's visibility also works as an in-flight flag: onRestart resends the request
        // only while it is still visible.
        progressBar.setVisibility(View.VISIBLE);
        linkedMembersList = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        try {
            // The saved main-account credentials are sent, not the active ones, so the list is the
            // main account's even while a linked member is active.
            jsonObject.put("username", MyPrefs.getString(mActivity,"PREF_MAIN_USER", ""));
            jsonObject.put("device_id", MyPrefs.getString(mActivity,"PREF_MAIN_PASS", ""));
        }catch (Exception e){

        }
        // defer postpones the blocking post until subscription, so subscribeOn runs it on an IO
        // thread. observeOn then delivers the reply to the main thread for view updates. An
        // exception thrown by postRequest arrives in onError.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE).postRequest("https://health-api.example/app/get_user_profile", jsonObject.toString() ));
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // If "result" is missing, getString throws and control reaches the
                            // JSONException branch with the generic dialog.
                            if (jsonObject.getString("result").equals("SUCCESS")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("linked_members");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // A member lacking any of the five fields is logged and
                                    // skipped, so one bad entry doesn't drop the rest.
                                    try
                                    {
                                        FamilyMemberItem familyMemberItem = new FamilyMemberItem();
                                        familyMemberItem.setName(object.getString("name"));
                                        familyMemberItem.setGender(object.getString("gender"));
                                        familyMemberItem.setDob(object.getString("dob"));
                                        // The member's id goes to deviceId and its username to
                                        // userId, which the adapter compares with phone_id to mark
                                        // the active row.
                                        familyMemberItem.setDeviceId(object.getString("id"));
                                        familyMemberItem.setUserId(object.getString("username"));
                                        linkedMembersList.add(familyMemberItem);


                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                // The header switch button is made visible only in this branch.
                                // With no members, only the empty-state text shows.
                                if (linkedMembersList.size() > 0) {

                                    patientListAdapter = new FamilyAdapter(mActivity, linkedMembersList, FamilyMemberActivity.this);
                                    mRecyclerView.setAdapter(patientListAdapter);
                                    tv_switch_account.setVisibility(View.VISIBLE);
                                } else {
                                    tv_empty.setVisibility(View.VISIBLE);
                                }

                                // Every branch that finishes hides the spinner, which also stops
                                // onRestart from resending.
                                progressBar.setVisibility(View.GONE);

                            } else if (jsonObject.getString("result").equals("FAILURE")) {

                                progressBar.setVisibility(View.GONE);
                                // If error_reason is missing, getString throws and the catch below
                                // shows the generic dialog instead.
                                HelperFunctions.displayDialog(mActivity, jsonObject.getString("error_reason"));

                            } else {

                                progressBar.setVisibility(View.GONE);
                                HelperFunctions.displayDialog(mActivity, getString(R.string.SomethingWentWrong));
                            }

                        } catch (JSONException e) {

                            progressBar.setVisibility(View.GONE);
                            HelperFunctions.displayDialog(mActivity, getString(R.string.SomethingWentWrong));


                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        progressBar.setVisibility(View.GONE);
                        HelperFunctions.displayDialog(mActivity, getString(R.string.SomethingWentWrong));

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    @Override
    public void onClick(View v) {

        // Restores the saved main-account credentials as the active phone_id and pin, then fetches
        // that profile. The list is not reloaded, because a finished fetch restarts the app.
        if (v.getId() == R.id.tv_switch_to_account) {
            MyPrefs.putString(mActivity, "phone_id", MyPrefs.getString(mActivity, "PREF_MAIN_USER", ""));
            MyPrefs.putString(mActivity, "pref_pin", MyPrefs.getString(mActivity, "PREF_MAIN_PASS", ""));
            userProfileApiCall = new UserProfileApiCall(mActivity, FamilyMemberActivity.this);
            userProfileApiCall.getUserProfile();
        }
    }

    @Override
    public void onProfileFetchComplete() {

        // Relaunches through the host-provided splash callback and closes this screen, so the app
        // starts over under the account now stored in phone_id.
        UserDelegate.USER_PROFILE_CALLBACK.startSplashActivityAndFinishAffinity();
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // Respond to the action bar's Up/Home button
        // Returns true for every item, not only Up, so all menu selections count as handled here.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Stops all three kinds of request this screen can start: the list fetch, the header
        // switch fetch, and the adapter's latest row switch fetch.
        super.onStop();

        if (disposable != null)
            disposable.dispose();

        if(userProfileApiCall != null)
            userProfileApiCall.onStop();

        if (patientListAdapter != null)
            patientListAdapter.clearApiDispose();
    }

    @Override
    protected void onRestart() {

        // When the delegate's app name or version code is unset, the task is cleared and the host
        // app's HomeActivity is started instead. Its class name is built from the stored package
        // preference, and if that class cannot be loaded the process exits.
        if (UserDelegate.APP_NAME == null || UserDelegate.VERSION_CODE == null) {
            try {
                Intent intent = new Intent(this,Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
        super.onRestart();
        // Sends again the member list request that onStop cut off.
        if (UserDelegate.APP_NAME != null && UserDelegate.VERSION_CODE != null
                && progressBar.getVisibility() == View.VISIBLE) {
            // The same null checks keep this from sending a request when the relaunch branch above
            // has run.
            getAccounts();
        }
    }

}
