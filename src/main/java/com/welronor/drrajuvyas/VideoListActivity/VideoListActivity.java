/*
 * Binds a vertical RecyclerView and a progress bar, then hands loading to
 * VideoListActivityPresenter in onCreate. The VideoListActivityView methods only toggle the
 * progress bar, toast a fixed error string or set a fresh adapter, so this screen holds no list
 * state of its own.
 */
package com.welronor.drrajuvyas.VideoListActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.TelrerioContentActivity.VideoItem;

import java.util.ArrayList;

/**
 * "View all" videos, opened from the content tab. VideoListActivityPresenter serves the videos the
 * tab cached; VideoListAdapter fetches each row's title and thumbnail and opens YoutubeActivity on
 * a tap.
 */
public class VideoListActivity extends AppCompatActivity implements VideoListActivityView {

    /**
     * Bound in onCreate before the presenter is created, so any callback the presenter makes finds
     * them set.
     */
    RecyclerView recyclerView;
    ProgressBar progressBar;
    VideoListActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_videos);
        progressBar = (ProgressBar) findViewById(R.id.progress_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        presenter = new VideoListActivityPresenter(this);
        // Called once per onCreate; a recreated activity loads again with a new presenter.
        presenter.loadVideos();
    }

    @Override
    public void showError() {
        Toast.makeText(this, R.string.content_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void loadVideoProgressShow() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadVideoProgressHide() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showList(ArrayList<VideoItem> videosList) {
        // Each call replaces the adapter; the adapter also gets the RecyclerView itself.
        recyclerView.setAdapter(new VideoListAdapter(this, videosList, recyclerView));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes, returning to the content tab or whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
