/*
 * Wraps five backend calls, all built the same way: Observable.defer runs a blocking
 * OkhttpClientManager request on the io scheduler once subscribed, and an observer on the Android
 * main thread reports the outcome through ApiCallback. The shared client is obtained with
 * UserDelegate.APP_NAME and VERSION_CODE, so UserDelegate.getInstance has to have set them first.
 * Four of the five parse the body with Gson into a typed response and compare its result with
 * "SUCCESS"; the medical profile call hands back a JSONObject instead. Any exception thrown inside
 * the request, such as an IOException, reaches onError and becomes onApiCallFailure with the
 * exception's message.
 */
package com.welronor.usermodule;

import android.content.Context;

import com.google.gson.Gson;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApiHandler {

    /**
     * Posts the Gson form of the request to the login endpoint and routes the answer to one of
     * three callbacks. The method returns at once; callbacks fire later on the main thread.
     */
    public static void loginUser(final LoginRequest loginRequest, final Context context, final ApiCallback apiCallback) {
        final String loginURL = "https://api.carehub.example/core/app/login/";

        // defer holds the request back until subscribe, so it runs on the io thread chosen by
        // subscribeOn. Its place in the chain does not change that, while observeOn moves the
        // observer callbacks to the main thread.
        Observable.defer(new Callable<ObservableSource<LoginResponse>>() {
            @Override
            public ObservableSource<LoginResponse> call() throws Exception {
                OkhttpClientManager okhttpClientManager = OkhttpClientManager.getInstance(UserDelegate.APP_NAME,UserDelegate.VERSION_CODE);

                String data = new Gson().toJson(loginRequest);
                String response = okhttpClientManager.postRequest(loginURL, data);
                Gson gson = new Gson();
                // A body Gson cannot map throws inside call() and arrives at onError. An empty
                // body makes fromJson return null, which Observable.just rejects, so that case
                // also lands in onError.
                LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);

                return Observable.just(loginResponse);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<LoginResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResponse response) {

                // The match is exact and case-sensitive. "SUCCESS" passes the whole response on;
                // "auth_token_refresh_required" calls onAuthTokenRefreshRequired with no data; any
                // other value forwards the server's error_reason.
                if (response.getResult().equals("SUCCESS")) {


                    apiCallback.onApiCallSuccess(response);
                }

                else if(response.getResult().equals("auth_token_refresh_required"))
                {
                    apiCallback.onAuthTokenRefreshRequired();
                }
                else {
                    apiCallback.onApiCallFailure(response.getError_reason());

                }
            }

            @Override
            public void onError(Throwable e) {
                // getMessage can be null, so the failure text may be null.
                apiCallback.onApiCallFailure(e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * The number stored under "phone_id" is appended as stored. An empty pref yields a URL ending
     * in "?username=".
     */
    public static void getUserProfile(final ApiCallback apiCallback, Context context){
        final String getProfileUrl = "https://api.carehub.example/core/user/?username=" + MyPrefs.getString(context,"phone_id","");

        Observable.defer(new Callable<ObservableSource<GetUserProfileResponse>>() {
            @Override
            public ObservableSource<GetUserProfileResponse> call() throws Exception {
                String response = OkhttpClientManager.getInstance(UserDelegate.APP_NAME,UserDelegate.VERSION_CODE).getRequest(getProfileUrl);
                Gson gson = new Gson();
                GetUserProfileResponse getUserProfileResponse = gson.fromJson(response, GetUserProfileResponse.class);
                return Observable.just(getUserProfileResponse);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<GetUserProfileResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GetUserProfileResponse getUserProfileResponse) {
                // Unlike login, only SUCCESS versus everything else is told apart here.
                if (getUserProfileResponse.getResult().equals("SUCCESS")) {
                    apiCallback.onApiCallSuccess(getUserProfileResponse);
                }
                else {
                    apiCallback.onApiCallFailure(getUserProfileResponse.getError_reason());
                }
            }

            @Override
            public void onError(Throwable e) {
                apiCallback.onApiCallFailure(e.getLocalizedMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Reads details from UserDetailsCache, so the matching putDetail calls must come before this.
     */
    public static void registerNewUser(final ApiCallback apiCallback) {
        final String registerNewUserUrl = "https://api.carehub.example/core/user/";

        // The body takes "number", "pin", "first_name", "last_name", "gender" and "dob" from the
        // cache, plus the app name and version. The number fills both username and phone.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", UserDetailsCache.getDetails().get("number"));
            jsonObject.put("phone", UserDetailsCache.getDetails().get("number"));
            jsonObject.put("device_id", UserDetailsCache.getDetails().get("pin"));
            // First and last names are joined with one space, and a missing key becomes the text
            // "null": first name "X" alone gives "X null". For the other fields, JSONObject.put
            // with a null value leaves the field out.
            jsonObject.put("name", UserDetailsCache.getDetails().get("first_name") + " " + UserDetailsCache.getDetails().get("last_name"));
            jsonObject.put("gender", UserDetailsCache.getDetails().get("gender"));
            jsonObject.put("dob", UserDetailsCache.getDetails().get("dob"));
            jsonObject.put("appVersion", UserDelegate.VERSION_CODE);
            jsonObject.put("appName",UserDelegate.APP_NAME);
            jsonObject.put("for", "register-user");

            Observable.defer(new Callable<ObservableSource<String>>() {
                @Override
                public ObservableSource<String> call() throws Exception {
                    OkhttpClientManager httpClientManager = OkhttpClientManager.getInstance(UserDelegate.APP_NAME,UserDelegate.VERSION_CODE);
                    // The body text is taken from jsonObject when the request runs. The raw reply
                    // is parsed later, in onNext.
                    String response = httpClientManager.postRequest(registerNewUserUrl, jsonObject.toString());
                    return Observable.just(response);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    Gson gson = new Gson();
                    // Gson runs on the main thread here, unlike login, where it runs on the io
                    // thread.
                    Response response = gson.fromJson(s, Response.class);
                    if (response.getResult().equals("SUCCESS"))
                        apiCallback.onApiCallSuccess(response);
                    else
                        apiCallback.onApiCallFailure(response.getError_reason());
                }

                @Override
                public void onError(Throwable e) {
                    apiCallback.onApiCallFailure(e.getLocalizedMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception ex) {

        }
    }

    public static void getUserMedicalInformation(Context context, final ApiCallback apiCallback) {
        // The patient number comes from the same "phone_id" pref as getUserProfile.
        final String finalURL = "https://api.carehub.example/core/get/patient/medicalprofile?patient_number=" +MyPrefs.getString(context,"phone_id","");

        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                OkhttpClientManager httpClientManager = OkhttpClientManager.getInstance(UserDelegate.APP_NAME,UserDelegate.VERSION_CODE);
                String response = httpClientManager.getRequest(finalURL);
                return Observable.just(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // There is no result check. Whatever arrives goes to onApiCallSuccess, and a body
                // that isn't a JSON object arrives as null, so callers must test for null.
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject=null;
                }
                apiCallback.onApiCallSuccess(jsonObject);
            }

            @Override
            public void onError(Throwable e) {
                apiCallback.onApiCallFailure(e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Fetches the partner ABOUT record for UserDelegate.APP_NAME and reports only its logo value.
     */
    public static void getLogoURL( final ApiCallback apiCallback){

        Observable<AboutResponse> observable = Observable.defer(new Callable<ObservableSource<AboutResponse>>() {
            @Override
            public ObservableSource<AboutResponse> call() throws Exception {
                // The URL is built inside call(), so it uses APP_NAME as it stands when the
                // request runs.
                String URL = "https://api.carehub.example/client/partner/?fetch=ABOUT&partner="+UserDelegate.APP_NAME;
                return Observable.just(getProfile(URL));
            }

            // Helper on the anonymous Callable; its IOException propagates out of call() into
            // onError.
            private AboutResponse getProfile(String URL) throws IOException {
                OkhttpClientManager okhttpClientManager = OkhttpClientManager.getInstance(UserDelegate.APP_NAME,UserDelegate.VERSION_CODE);
                String aboutResponse = okhttpClientManager.getRequest(URL);
                Gson gson = new Gson();
                AboutResponse response = gson.fromJson(aboutResponse, AboutResponse.class);
                return response;
            }
        });


        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<AboutResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(AboutResponse aboutResponse) {
                if(aboutResponse.getResult().equals("SUCCESS")){
                    apiCallback.onApiCallSuccess(aboutResponse.getData().getLogo());
                }else{
                    // A non-SUCCESS result reports an empty message rather than the server's
                    // error_reason.
                    apiCallback.onApiCallFailure("");
                }
            }

            @Override
            public void onError(Throwable e) {
                apiCallback.onApiCallFailure(e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
