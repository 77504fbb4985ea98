/*
 * Plays one video in a YouTube player view, using the video id passed under the "video_url" extra.
 * onCreate sets the layout, reads the extra and starts initializing the player with the key.
 * Initialization completes through the listener: on success the video is loaded, and on failure a
 * short toast is shown and nothing is retried.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.welronor.drrajuvyas.R;

public class YoutubeActivity extends YouTubeBaseActivity {

    /**
     * This key is passed to the player view's initialize call below.
     */
    String API_KEY = "YOUR_YOUTUBE_PLAYER_API_KEY";
    AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        // The value is final so that the anonymous listener can read it; getStringExtra returns
        // null when the extra is absent.
        final String VIDEO_URL = getIntent().getStringExtra("video_url");

        YouTubePlayerView player_view = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization does not finish inside onCreate, and the result arrives later through one
        // of the two callbacks.
        player_view.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                // loadVideo starts playback of the given id as soon as it is ready.
                youTubePlayer.loadVideo(VIDEO_URL);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                Toast.makeText(YoutubeActivity.this, "Video could not be loaded,Try again", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
