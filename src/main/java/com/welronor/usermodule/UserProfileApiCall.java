/*
 * Posts the stored username and device id to get_user_profile and reads a flat JSON answer. On
 * SUCCESS it writes the name split into two parts, the converted dob, the gender and user_pack to
 * preferences, sets Constants.USER_PACK, and then calls onProfileFetchComplete. Any other result
 * shows error_reason in a dialog. A parse or network failure shows the generic error, and in those
 * cases the callback never runs. The request runs on the io scheduler and the answer is handled on
 * the main thread. Calling onStop disposes the subscription.
 */
package com.welronor.usermodule;

import android.app.Activity;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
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

/**
 * Fetches the profile of the account now stored in "phone_id" / "pref_pin" (after a switch of
 * account), stores name, dob, gender and user pack in preferences as UserProfile does, then tells
 * the UserProfileFetchCallBack.
 */
public class UserProfileApiCall {

    private Activity mActivity;
    private UserProfileFetchCallBack mCallBack;
    /**
     * Set in onSubscribe and used only by onStop, so it is null until getUserProfile has been
     * called.
     */
    private Disposable disposable;

    public UserProfileApiCall(Activity activity, UserProfileFetchCallBack callBack) {
        this.mActivity = activity;
        this.mCallBack = callBack;
    }

    public void getUserProfile() {
        // Built on the calling thread and read later on the io thread; it is final so the callable
        // can capture it.
        final JSONObject json = new JSONObject();
        try {
            json.put("username", MyPrefs.getString(mActivity, "phone_id", ""));
            json.put("device_id", MyPrefs.getString(mActivity, "pref_pin", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The POST happens on an io thread, and onNext runs on the main thread, where it touches
        // preferences and shows dialogs.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(UserDelegate.APP_NAME, UserDelegate.VERSION_CODE)
                        .postRequest("https://api.carehub.example/core/get_user_profile", json.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    // getString throws JSONException on a missing key, so an answer without
                    // "result", or a SUCCESS without any field read below, ends in the generic
                    // error dialog.
                    if (jsonResponse.getString("result").equals("SUCCESS")) {
                        String name = jsonResponse.getString("name");
                        // Split on single spaces: "Ravi Kumar" stores "Ravi" and "Kumar"; "Ravi
                        // Kumar Singh" stores "Ravi" and "Kumar"; a one-word name stores an empty
                        // second part.
                        String[] array = name.split(" ");
                        MyPrefs.putString(mActivity, "pref_first_name", array[0]);
                        MyPrefs.putString(mActivity, "pref_last_class", array.length > 1 ? array[1] : "");
                        MyPrefs.putString(mActivity, "pref_student_dob",
                                HelperFunctions.convertLongToDate(HelperFunctions.convertDateStringTolong(jsonResponse.getString("dob"), 1), 5));
                        MyPrefs.putString(mActivity, "pref_gender", jsonResponse.getString("gender"));
                        MyPrefs.putString(mActivity, "USER_PACK", jsonResponse.getString("user_pack"));
                        // The static copy is updated alongside the preference, so code reading
                        // either one sees the new pack.
                        Constants.USER_PACK = jsonResponse.getString("user_pack");
                        // The callback runs only after every preference write has succeeded; on
                        // any failure path it is never called.
                        mCallBack.onProfileFetchComplete();
                    } else {
                        HelperFunctions.displayDialog(mActivity, jsonResponse.getString("error_reason"));
                    }
                } catch (JSONException e) {
                    HelperFunctions.displayDialog(mActivity, mActivity.getString(R.string.SomethingWentWrong));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network failures, and a null body rejected by Observable.just, both end here
                // with the generic message.
                HelperFunctions.displayDialog(mActivity, mActivity.getString(R.string.SomethingWentWrong));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Disposing stops onNext and onError from running, so no dialog or callback reaches an
     * activity that has stopped. Before getUserProfile runs, this does nothing.
     */
    public void onStop() {
        if (disposable != null)
            disposable.dispose();
    }
}
