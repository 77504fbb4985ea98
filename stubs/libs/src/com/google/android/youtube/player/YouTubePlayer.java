// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player handed over once set up.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    /** What set the player up (a YouTubePlayerView). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
