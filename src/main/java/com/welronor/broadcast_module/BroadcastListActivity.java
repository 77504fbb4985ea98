/*
 * Fetches the clinic's broadcasts once, when the screen is created, and shows them in a list, or
 * shows a message in the empty-state text. The request runs on the io scheduler and the JSON is
 * parsed on the main thread. A non-SUCCESS result, a parse error, a failed request or an empty
 * data array each end in showEmpty with its own text. The progress bar is shown before the request
 * and hidden on both the success and error paths.
 */
package com.welronor.broadcast_module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.naviahelp.OkhttpClientManager;
import com.welronor.drrajuvyas.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the broadcast messages the clinic (partner BroadcastDelegate.APP_NAME) has sent, as the
 * messaging server returns them (newest first).
 */
public class BroadcastListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_activity_list);
        getSupportActionBar().setTitle("Broadcasts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rv_broadcasts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.tv_empty);

        loadBroadcasts();
    }

    private void loadBroadcasts() {
        progressBar.setVisibility(View.VISIBLE);
        // The replace strips the trailing path segment, leaving the bare host to which the
        // messaging path and partner query are appended; APP_NAME must be set by
        // BroadcastDelegate.getInstance first, or the partner reads as the text null.
        final String url = "https://clinicapp.example/telrerio/".replace("/telrerio/", "")
                + "/messaging/broadcasts?partner=" + BroadcastDelegate.APP_NAME;
        // defer postpones the blocking GET until subscription, so it runs on the io thread chosen
        // by subscribeOn instead of the main thread that calls this method.
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(BroadcastDelegate.APP_NAME, BroadcastDelegate.VERSION_CODE).getRequest(url));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when result is missing; that case lands in the
                            // catch below rather than here.
                            if (!jsonObject.getString("result").equals("SUCCESS")) {
                                showEmpty(jsonObject.optString("error_reason", "Could not load the broadcasts"));
                                return;
                            }
                            showBroadcasts(jsonObject.getJSONArray("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showEmpty("Could not load the broadcasts");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        showEmpty("Could not load the broadcasts");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showBroadcasts(JSONArray data) throws Exception {
        ArrayList<BroadcastItem> broadcasts = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            // optString yields an empty string for a missing key, so an entry lacking a field
            // still becomes a row.
            broadcasts.add(new BroadcastItem(item.optString("title"), item.optString("message"),
                    item.optString("creation_date"), item.optString("sender")));
        }
        if (broadcasts.isEmpty()) {
            showEmpty("No broadcasts from the clinic yet");
            return;
        }
        // The empty text is hidden here because showEmpty only ever makes it visible.
        emptyText.setVisibility(View.GONE);
        recyclerView.setAdapter(new BroadcastAdapter(this, broadcasts));
    }

    /**
     * Leaves the list as it is; only the message text and its visibility change.
     */
    private void showEmpty(String text) {
        emptyText.setText(text);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
