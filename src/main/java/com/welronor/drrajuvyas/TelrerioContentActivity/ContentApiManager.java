/*
 * Fetches the content feed over HTTP and reports the outcome through a ResponseCallback.
 * fetchContent builds an RxJava Observable that, on an IO thread, calls getResponse for the raw
 * body and turns it into a ContentResponse. The response is then delivered on the Android main
 * thread to an Observer, which picks the callback method by the response's result string. One
 * lazily created instance is shared, together with a static OkHttpClient taken from
 * OkhttpClientManager.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.util.Log;

import com.google.gson.Gson;
import com.welronor.drrajuvyas.ResponseCallback;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ContentApiManager {

    /**
     * One client is shared by every request; it is obtained once, when the class is initialized.
     */
    private static OkHttpClient client = OkhttpClientManager.getClient();

    private static ContentApiManager manager;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns the single instance and creates it on first use; this outer null check only skips
     * createInstance once an instance exists.
     */
    public static ContentApiManager getInstance() {
        if (manager == null) {
            createInstance();
        }
        return manager;
    }

    /**
     * The second null check inside the class lock means that two threads which both saw null still
     * construct only one manager.
     */
    private static void createInstance() {
        if (manager == null) {
            synchronized (ContentApiManager.class) {
                if (manager == null) {
                    manager = new ContentApiManager();
                }
            }
        }
    }

    public void fetchContent(final String username, final String authToken, final ResponseCallback apiCallback) {
        Observer<ContentResponse> observer = new Observer<ContentResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ContentResponse response) {
                // Routes by result. "SUCCESS" passes the whole response to onApiCallSuccess, and
                // the refresh marker calls onAuthTokenRefreshRequired. Any other value, for
                // example "FAILED", passes the response's error_reason to onApiCallFailure.
                switch (response.getResult()) {
                    case "SUCCESS": {
                        apiCallback.onApiCallSuccess(response);
                        break;
                    }

                    case "auth_token_refresh_required": {
                        apiCallback.onAuthTokenRefreshRequired();
                        break;
                    }

                    default: {
                        apiCallback.onApiCallFailure(response.getError_reason());
                        break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network and parse exceptions thrown inside the deferred source end up here, and
                // only their message is passed on.
                apiCallback.onApiCallFailure(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        // defer holds back the blocking request until subscription, so it runs on the IO scheduler
        // chosen by subscribeOn instead of on the calling thread. observeOn then moves the
        // observer's calls onto the main thread.
        Observable.defer(new Callable<ObservableSource<ContentResponse>>() {
            @Override
            public ObservableSource<ContentResponse> call() throws Exception {
                return Observable.just(fetchHealthFeedContent());
            }

            private ContentResponse fetchHealthFeedContent() throws IOException {
                String body = ContentApiManager.this.getResponse("https://content-api.example/content/?partner=ExampleClinic", username, authToken, client);
                // getResponse returns this marker string for HTTP 550. It is wrapped in a
                // ContentResponse carrying that result instead of being parsed as JSON, so onNext
                // sends it to the refresh callback.
                if (body.equals("auth_token_refresh_required")) {
                    ContentResponse response = new ContentResponse();
                    response.setResult(body);
                    return response;
                } else {
                    return new Gson().fromJson(body, ContentResponse.class);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Performs a synchronous GET with app, user and debug headers, then maps the status code. 550
     * becomes the refresh marker and 450 gives null. Any other code, whether or not it means
     * success, returns the body text.
     */
    private String getResponse(String URL, String username, String authToken, OkHttpClient client) throws IOException {
        Request request = new Request.Builder()
                .url(URL)
                .get()
                .addHeader("x-appname", "ExampleClinic")
                .addHeader("x-apptype", "android")
                .addHeader("x-appversion", "1")
                .addHeader("Authentication-Token", authToken)
                .addHeader("x-debug", String.valueOf(Constants.DEBUG_STATUS))
                .addHeader("x-username", username)
                .addHeader("x-usertype", "PATIENT")
                .build();

        Response response = client.newCall(request).execute();
        try {
            if (response.code() == 550) {
                return "auth_token_refresh_required";
            } else if (response.code() == 450) {
                return null;
            } else {
                String responseBody = response.body().string();
                Log.d("test content", responseBody);
                return responseBody;
            }
        } finally {
            // Closing in finally releases the connection whichever branch returns, including after
            // the body has been read into a string.
            response.close();
        }
    }
}
