/*
 * Checks the video paths that start from HomeActivity's content tab. The view-all link opens the
 * video list, each row's title is replaced by the title fetched for its video id, and a tap on a
 * list row or a pager page starts the player with that video's id. Every test first logs in as a
 * non-student with the feed cache cleared, so the tab fetches anew. Started activities are only
 * recorded by Robolectric, so each one is read from the shadow's queue and built by hand from that
 * intent.
 */
package com.welronor.drrajuvyas.VideoListActivity;

import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.contentTab;
import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.logIn;
import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.openContentTab;
import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.drrajuvyas.HomeActivity;
import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport;
import com.welronor.drrajuvyas.TelrerioContentActivity.YoutubeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() {
        // Passing false makes the account a non-student, which sends the test down the
        // HomeActivity path.
        logIn(RuntimeEnvironment.getApplication(), ContentTestSupport.PHONE, false);
    }

    private static String title(RecyclerView list, int row) {
        // getChildAt counts laid-out children, not adapter positions; the two are the same here
        // only because both rows are on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void viewAllVideosShowsDataApiTitlesAndOpensTheTappedVideo() throws Exception {
        HomeActivity home = openContentTab();
        View tab = contentTab(home).getView();
        // The link is clicked only after it turns visible, which the test takes as the sign that
        // the feed has loaded.
        waitUntil(() -> tab.findViewById(R.id.tv_view_all_videos).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.tv_view_all_videos).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        // The list is built from the recorded intent so that it receives whatever extras the tab
        // passed.
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        RecyclerView list = videos.findViewById(R.id.rv_videos);
        // Each row's title is replaced by the one the Data API holds for the row's video id.
        waitUntil(() -> list.getChildCount() == 2
                && title(list, 0).equals("Measuring blood pressure at home, step by step")
                && title(list, 1).equals("Three breathing exercises that calm you down"));

        // Row 1 is the second video, and its id must reach the player as the video_url extra.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Br3athEx9Zq", play.getStringExtra("video_url"));
    }

    @Test
    public void videoFromThePagerPlaysInThePlayer() throws Exception {
        HomeActivity home = openContentTab();
        ViewPager pager = contentTab(home).getView().findViewById(R.id.viewpager_videos);
        // Pages appear only after the feed arrives, so the test waits for the first child before
        // tapping it.
        waitUntil(() -> pager.getChildCount() > 0);

        pager.getChildAt(0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals("Bp7hOmeChk1", play.getStringExtra("video_url"));

        // The player is built from the same intent, so it receives the video_url extra read just
        // above.
        YoutubeActivity player = Robolectric.buildActivity(YoutubeActivity.class, play).setup().get();
        // The player stand-in shows the id of the video it was asked to load.
        ViewGroup playerView = player.findViewById(R.id.youtube_view);
        assertEquals("Video Bp7hOmeChk1", ((TextView) playerView.getChildAt(0)).getText().toString());
    }
}
