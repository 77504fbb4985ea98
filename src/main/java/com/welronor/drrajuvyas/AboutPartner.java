/*
 * A single GET runs on an RxJava io thread through the shared OkHttp client manager, and its body
 * is handled on the main thread. A result other than "SUCCESS" shows the server's error_reason;
 * "SUCCESS" fills the name, description and logo from "data"; any network or parse failure shows a
 * fixed message. The subscription is kept so that onDestroy can dispose of it.
 */
package com.welronor.drrajuvyas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * About the partner clinic: its logo, name and description, from the partner's ABOUT record on
 * the server (the same record the user module reads the logo from).
 */
public class AboutPartner extends AppCompatActivity {

    /**
     * The same partner key is used in the URL query and in getting the OkHttp client instance.
     */
    private static final String PARTNER = "SampleDoctor";

    private Disposable disposable;
    ProgressBar progressBar;
    TextView tvName, tvAbout, tvError;
    ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_partner);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        tvName = (TextView) findViewById(R.id.tv_partner_name);
        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvError = (TextView) findViewById(R.id.tv_error);

        loadAbout();
    }

    private void loadAbout() {
        progressBar.setVisibility(View.VISIBLE);
        final String url = "https://api.carehub.example/client/partner/?fetch=ABOUT&partner=" + PARTNER;
        // defer postpones the blocking getRequest until subscription, so it runs on the io
        // scheduler. Observable.just alone would run it at once on the main thread that builds the
        // chain.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(PARTNER, "1").getRequest(url));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cut the stream off.
                        disposable = d;
                    }

                    @Override
                    public void onNext(String response) {
                        // GONE removes the bar from the layout, so the loaded content can take its
                        // space.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "result" is missing, and the catch turns that
                            // into the fixed message. For example,
                            // {"result":"FAILED","error_reason":"x"} shows x, and the same body
                            // without error_reason shows the fixed text.
                            if (!jsonObject.getString("result").equals("SUCCESS")) {
                                showError(jsonObject.optString("error_reason", "Could not load the clinic's details"));
                                return;
                            }
                            // getJSONObject throws when "data" is missing or is not an object; the
                            // catch below handles this too.
                            showAbout(jsonObject.getJSONObject("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError("Could not load the clinic's details");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // Reached, for example, when getRequest throws on the io thread.
                        showError("Could not load the clinic's details");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showAbout(JSONObject data) {
        // optString returns an empty string for a missing key, so an absent name or description
        // clears the text instead of throwing.
        tvName.setText(data.optString("name"));
        tvAbout.setText(data.optString("about"));
        String logo = data.optString("logo");
        // An empty logo skips Picasso, which rejects an empty path; the image view then keeps what
        // the layout gives it.
        if (!logo.isEmpty()) {
            Picasso.get().load(logo).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).into(imgLogo);
        }
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Items other than home go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A request still in flight no longer reaches this screen's views.
        if (disposable != null)
            disposable.dispose();
        super.onDestroy();
    }
}
