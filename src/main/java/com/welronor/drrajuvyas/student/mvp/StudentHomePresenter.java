/*
 * Implements the student home's calls: push registration, the student tag and loading the student
 * content. Each call wraps a blocking request in Observable.defer. Because of subscribeOn(io), the
 * request runs on an io thread, and observeOn(mainThread) delivers the answer to the view on the
 * main thread. Results go to the StudentHomeViewContract given at construction.
 * StudentHomeActivity calls createStudentTag first and loadStudentContent only after
 * onMetaApiSuccess, so the content request follows the tag answer.
 */
package com.welronor.drrajuvyas.student.mvp;

import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.welronor.drrajuvyas.FirebaseConstants;
import com.welronor.drrajuvyas.student.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs StudentHomeModel's blocking calls on the io scheduler and reports to the student home on
 * the main thread.
 */
public class StudentHomePresenter implements StudentHomePresenterContract {

    /**
     * The view that receives every result, always on the main thread.
     */
    private StudentHomeViewContract mView;
    /**
     * Does the network and parsing work. Its calls block, so they are made only inside the
     * deferred callables.
     */
    private StudentHomeModel mModel;

    public StudentHomePresenter(StudentHomeViewContract view) {
        mView = view;
        mModel = new StudentHomeModel();
    }

    /**
     * Registers the stored Firebase token for pushes, with the same request as
     * HomeActivity.registerGCM. Nothing is sent while no token is stored; the answer is ignored.
     */
    @Override
    public void registerForFcm() {
        // With no stored token the method returns before any request; an empty string is the
        // default when the key is absent.
        final String fbToken = MyPrefs.getString(MyApplication.getContext(), FirebaseConstants.PREF_FIREBASE_TOKEN, "");
        if (fbToken.isEmpty()) {
            return;
        }
        // The stored phone number is both the username and the first part of dev_id.
        final String patientId = MyPrefs.getString(MyApplication.getContext(), "phone_id", "");
        // defer delays building the JSON and posting it until subscription, so both run on the io
        // thread and not on the caller's thread.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                JSONObject json = new JSONObject();
                json.put("dev_id", patientId + "@DrSampleClinic/android/patient");
                json.put("reg_id", fbToken);
                json.put("reg_type", "fcm");
                json.put("name", MyPrefs.getString(MyApplication.getContext(), "pref_first_name", ""));
                json.put("username", patientId);
                json.put("device_id", MyPrefs.getString(MyApplication.getContext(), "pref_pin", ""));
                return Observable.just(OkhttpClientManager.getInstance("DrSampleClinic", "1")
                        .postRequest("https://clinicapp.example/messaging/gcm_register", json.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            // Every callback here is empty, so a failed registration or any server answer is
            // dropped without telling the view.
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * "SUCCESS" splits the items by content type: "Video" to the videos, "Tips" to the tips and
     * the rest ("Content") to the content list. An expired token ends the session; any other result
     * shows the server's reason.
     */
    @Override
    public void loadStudentContent() {
        Observable.defer(new Callable<ObservableSource<Response>>() {
            @Override
            public ObservableSource<Response> call() throws Exception {
                // If this throws, or returns null (which Observable.just rejects), the failure
                // reaches onError instead of onNext.
                return Observable.just(mModel.fetchStudentContent());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Response>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Response response) {
                // An expired token is checked before SUCCESS, so that answer only ends the session
                // and no list is filled.
                if ("auth_token_refresh_required".equals(response.getResult())) {
                    mView.expireSession();
                } else if ("SUCCESS".equals(response.getResult())) {
                    List<Response.Content> videos = new ArrayList<>();
                    List<Response.Content> content = new ArrayList<>();
                    List<Response.Content> tips = new ArrayList<>();
                    // A SUCCESS answer with no content array still reaches the three inflate
                    // calls, with empty lists, and the view hides all three sections.
                    if (response.getContent() != null) {
                        for (Response.Content item : response.getContent()) {
                            // Matching is exact and case-sensitive. Types "Video", "Tips",
                            // "Content" and "video" go to videos, tips, content and content.
                            if ("Video".equals(item.getContentType())) {
                                videos.add(item);
                            } else if ("Tips".equals(item.getContentType())) {
                                tips.add(item);
                            } else {
                                content.add(item);
                            }
                        }
                    }
                    // All three are called on every SUCCESS, empty or not, so each section's
                    // visibility is set again on every load.
                    mView.inflateVideos(videos);
                    mView.inflateContent(content);
                    mView.inflateTips(tips);
                } else {
                    // The reason may be null; the view then shows its own default error text.
                    mView.showError(response.getError_reason());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request reaches here too: the model then parses a null body.
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Tags the user as a student. The view hears whether the server took the tag, with its
     * message or reason.
     */
    @Override
    public void createStudentTag() {
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(mModel.createStudentTag());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String response) {
                // The model returns this exact string instead of JSON when the token has expired,
                // so it is compared before any parsing.
                if (response.equals("auth_token_refresh_required")) {
                    mView.expireSession();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // Only result "SUCCESS" counts. A missing result gives an empty string from
                    // optString and is reported as a failure.
                    boolean isSuccess = "SUCCESS".equals(json.optString("result"));
                    mView.onMetaApiSuccess(isSuccess, isSuccess ? json.optString("message") : json.optString("error_reason"));
                } catch (JSONException e) {
                    // A body that is not JSON is reported as a failed tag with the parser's
                    // message.
                    mView.onMetaApiSuccess(false, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request also calls onMetaApiSuccess and not showError, so the view
                // still goes on to load the content after showing the error.
                mView.onMetaApiSuccess(false, e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
