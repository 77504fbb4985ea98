/*
 * Stores the current visit locally, then collects and posts the user's feedback about it.
 * getInstance records the app name and version code in static fields used by postFeedBack, and on
 * its first call opens the Room database that the instance methods share. storeNewVisit replaces
 * the table contents with a single visit. showFeedbackDialog shows a rating dialog for a visit,
 * and its submit button hands the inputs to sendFeedback. sendFeedback posts JSON on an io thread
 * and handles the parsed reply on the main thread; a SUCCESS reply clears the stored visits.
 */
package com.welronor.appointment_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.OkhttpClientManager;

import es.dmoral.toasty.Toasty;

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

public class VisitFeedbackDelegate {

    /**
     * Single shared instance; it stays null until getInstance first runs.
     */
    private static VisitFeedbackDelegate delegate;

    /**
     * Opened in createInstance; the instance methods that use it rely on getInstance having run
     * first.
     */
    private static AppDatabase db;

    /**
     * Overwritten on every getInstance call, so postFeedBack passes the latest caller's values to
     * the HTTP client.
     */
    static String APP_NAME;

    static String VERSION_CODE;

    public static VisitFeedbackDelegate getInstance(String app_name, String version_code) {
        APP_NAME = app_name;
        VERSION_CODE = version_code;
        // This null check runs outside the lock; createInstance checks again under the lock before
        // it assigns.
        if (delegate == null) {
            createInstance();
        }
        return delegate;
    }

    private static void createInstance() {
        // allowMainThreadQueries lets the DAO run on the calling thread, including the UI thread
        // in onNext. fallbackToDestructiveMigration drops and recreates the tables when the schema
        // version changes without a migration, so stored visits are lost.
        db = Room.databaseBuilder(MyApplication.getContext(),
                AppDatabase.class, "database-name").
                allowMainThreadQueries().
                fallbackToDestructiveMigration().
                build();
        synchronized (VisitFeedbackDelegate.class) {
            if (delegate == null) {
                delegate = new VisitFeedbackDelegate();
            }
        }
    }

    // Only the most recent visit is kept.
    public void storeNewVisit(Visit visit) {
        // deleteAll and insertAll run as two separate transactions, so an insert that throws
        // leaves the table empty.
        db.visitFeedbackDao().deleteAll();
        db.visitFeedbackDao().insertAll(visit);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showFeedbackDialog(final Activity context, final Visit visit, final VisitAdapter adapter) {
        // A null visit shows nothing, so a caller can pass the result of getLastVisit directly.
        if (visit == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater1 = context.getLayoutInflater();
        View view1 = inflater1.inflate(R.layout.rating_layout, null);
        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        TextView questionString = (TextView) view1.findViewById(R.id.question_string);
        RatingBar rating_bar = (RatingBar) view1.findViewById(R.id.rating_bar);
        final EditText feedbackComment = (EditText) view1.findViewById(R.id.feedback_comment);
        TextView cancel_button = (TextView) view1.findViewById(R.id.cancel_button);
        TextView submit = (TextView) view1.findViewById(R.id.submit);
        final CheckBox anonymously = (CheckBox) view1.findViewById(R.id.anonymously);
        alertDialog.show();
        // Step size 1 keeps the rating a whole number, so the (int) cast in sendFeedback drops no
        // fraction.
        rating_bar.setStepSize(1);
        rating_bar.setMax(5);
        questionString.setText(visit.getRecommendationMessage());
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rating dialog is dismissed before sending, which leaves the progress dialog
                // from sendFeedback as the only indicator while the request runs.
                alertDialog.dismiss();
                String comment = feedbackComment.getText().toString();
                boolean isAnonymous = anonymously.isChecked();
                sendFeedback(visit, rating_bar.getRating(), comment, isAnonymous, context, adapter);
            }
        });
    }

    private void sendFeedback(Visit visit, float rating, String comment, boolean isAnonymous, Activity context, VisitAdapter adapter) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        // The progress dialog cannot be cancelled by the user; it is dismissed on the SUCCESS
        // path, on any other result, and in onError.
        progressDialog.show();
        final JSONObject jsonObject = new JSONObject();
        try {
            // For example, a bar rating of 4.0 becomes 4. visit_id is the visit's pk, and putting
            // a null pk removes that key from the object. recommend is always sent as false.
            jsonObject.put("rating", (int) rating);
            jsonObject.put("visit_id", visit.getPk());
            jsonObject.put("recommend", false);
            jsonObject.put("feedback", comment);
            jsonObject.put("anonymous", isAnonymous);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // defer runs postFeedBack only on subscription, so the blocking HTTP call happens on the
        // io scheduler chosen by subscribeOn. observeOn moves onNext and onError onto the main
        // thread for the UI work.
        Observable.defer(new Callable<ObservableSource<VisitFeedbackPostResponse>>() {
            @Override
            public ObservableSource<VisitFeedbackPostResponse> call() throws Exception {
                // A body that parses to null makes Observable.just throw. defer delivers that,
                // like an IOException from the post, to onError.
                return Observable.just(postFeedBack("https://health-portal.example/visit_feedback/logger", jsonObject.toString()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new Observer<VisitFeedbackPostResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(VisitFeedbackPostResponse value) {
                        if (value.getResult().equals("SUCCESS")) {
                            if (progressDialog != null) progressDialog.dismiss();

                            // With the table cleared, a later getLastVisit returns null, so
                            // showFeedbackDialog shows nothing for this visit.
                            db.visitFeedbackDao().deleteAll();
                            // Without an adapter the stored visit is still cleared, but no toast,
                            // list refresh or navigation happens.
                            if (adapter != null) {
                                Toasty.success(MyApplication.getContext(), "Feedback logged!").show();
                                adapter.notifyDataSetChanged();
                                Intent intent = new Intent(context, AppointmentsVisitsParentFragment.class);
                                context.startActivity(intent);
                                context.finish();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toasty.error(MyApplication.getContext(), "We're experiencing some issues, please try again later").show();
                            return;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        Toasty.error(MyApplication.getContext(), "We're experiencing some issues, please try again later").show();

                        return;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on the io thread. An IOException from the client propagates to the caller, and Gson
     * maps the reply body onto the response fields.
     */
    private VisitFeedbackPostResponse postFeedBack(String url, String jsonString) throws IOException {
        String result = OkhttpClientManager.getInstance(APP_NAME, VERSION_CODE).postRequest(url, jsonString);
        return new Gson().fromJson(result, VisitFeedbackPostResponse.class);
    }


}
