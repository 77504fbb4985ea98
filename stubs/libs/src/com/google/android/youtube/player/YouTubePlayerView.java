// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player's view; it plays nothing and shows the id of the video loaded.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView text;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // light text on a black player, whatever the theme
        text.setTextColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The API key is not checked: there is no service to check it against. */
    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        if (!(getContext() instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView can only be created with an Activity which extends YouTubeBaseActivity as its context.");
        }
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            private String videoId;

            @Override
            public void loadVideo(String videoId) {
                this.videoId = videoId;
                text.setText("Video " + this.videoId);
            }
        }, false);
    }
}
