// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): why a player could not be set up.
package com.google.android.youtube.player;

/** A type only: this player's set-up does not fail, so none is ever made. */
public final class YouTubeInitializationResult {
    private YouTubeInitializationResult() {
    }
}
