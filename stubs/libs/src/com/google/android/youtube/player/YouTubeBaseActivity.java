// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the activity a YouTubePlayerView must live in.
package com.google.android.youtube.player;

import android.app.Activity;

/** A plain Activity; YouTubePlayerView.initialize checks that it is hosted by one. */
public class YouTubeBaseActivity extends Activity {
}
