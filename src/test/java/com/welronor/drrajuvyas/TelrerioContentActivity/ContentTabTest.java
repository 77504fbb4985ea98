/*
 * Drives HomeActivity's content tab through ContentTestSupport. setUp logs a user in,
 * openContentTab builds a home activity showing the tab, and waitUntil polls until the fetched
 * feed has been split into the article, video and tip pagers. ContentCache keeps the split feed in
 * static lists that a newly opened tab shows at once. Tests can therefore prefill it, as the
 * empty-feed test does, or read it after a fetch.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.contentTab;
import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.logIn;
import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.openContentTab;
import static com.welronor.drrajuvyas.TelrerioContentActivity.ContentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.HomeActivity;
import com.welronor.drrajuvyas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContentTabTest {

    @Before
    public void setUp() {
        // Runs before each test, so every tab opens as this user; the feed error test logs in
        // again over it.
        logIn(RuntimeEnvironment.getApplication(), ContentTestSupport.PHONE, false);
    }

    /**
     * Looks the id up inside the content fragment's own view.
     */
    private static ViewPager pager(HomeActivity home, int id) {
        return contentTab(home).getView().findViewById(id);
    }

    @Test
    public void contentTabSplitsTheFeedByTypeAndCachesIt() throws Exception {
        HomeActivity home = openContentTab();
        // The pager counts are read only once the tips pager has an adapter.
        waitUntil(() -> pager(home, R.id.viewpager_tips).getAdapter() != null);

        // Video -> videos, Tips -> tips, anything else (Blog, Article) -> articles.
        assertEquals(2, pager(home, R.id.viewpager_blogs).getAdapter().getCount());
        // Two video items, each reached through its full URL.
        assertEquals(2, pager(home, R.id.viewpager_videos).getAdapter().getCount());
        assertEquals(2, pager(home, R.id.viewpager_tips).getAdapter().getCount());
        // Index 1 is the second article in feed order.
        assertEquals("Understanding your blood sugar report", ContentCache.getArrayListContent().get(1).getHeading());
        // The uploaded image wins over the image link; the file link wins over the file.
        assertEquals("https://content-api.example/media/images/healthy-heart.jpg", ContentCache.getArrayListContent().get(0).getImg_url());
        assertEquals("https://www.youtube.com/watch?v=Bp7hOmeChk1&t=12s", ContentCache.getArrayListVideos().get(0).getVideoUrl());
        assertEquals("https://www.youtube.com/watch?v=Br3athEx9Zq", ContentCache.getArrayListVideos().get(1).getVideoUrl());
        // The progress view is hidden once the feed is bound.
        assertEquals(View.GONE, contentTab(home).getView().findViewById(R.id.progress_content).getVisibility());

        // The next content tab shows the cached feed at once.
        assertEquals(2, pager(openContentTab(), R.id.viewpager_blogs).getAdapter().getCount());
    }

    @Test
    public void articleFromThePagerOpensItsDetail() throws Exception {
        HomeActivity home = openContentTab();
        ViewPager blogs = pager(home, R.id.viewpager_blogs);
        // Pages exist as child views only after the adapter has bound them, so this waits for at
        // least one.
        waitUntil(() -> blogs.getChildCount() > 0);

        blogs.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so the detail screen shows exactly what the pager put in
        // its extras.
        ContentActivity detail = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        assertEquals("Five habits for a healthy heart", ((TextView) detail.findViewById(R.id.tv_article_title)).getText().toString());
        assertEquals("2026-11-28", ((TextView) detail.findViewById(R.id.tv_article_date)).getText().toString());
        assertEquals(true, ((TextView) detail.findViewById(R.id.tv_article_content)).getText().toString().startsWith("Walk thirty minutes a day"));
    }

    @Test
    public void viewAllOpensTheArticleAndTipLists() throws Exception {
        HomeActivity home = openContentTab();
        View tab = contentTab(home).getView();
        // The view-all links become visible only after the feed loads; tips is the one waited on.
        waitUntil(() -> tab.findViewById(R.id.tv_view_all_tips).getVisibility() == View.VISIBLE);

        tab.findViewById(R.id.tv_view_all_blogs).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The article list is built from the intent the view-all link started.
        ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        RecyclerView list = articles.findViewById(R.id.rv_articles);
        // Two rows, matching the two articles in the tab's pager.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Intent open = shadowOf(articles).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        // The second row opens the detail with its heading in the "title_article" extra.
        assertEquals("Understanding your blood sugar report", open.getStringExtra("title_article"));

        tab.findViewById(R.id.tv_view_all_tips).performClick();
        // The tips screen is built from the next start queued on home, the one the tips view-all
        // link made.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        LinearLayout tipList = tips.findViewById(R.id.ll_tips);
        // One child per tip, in feed order.
        assertEquals(2, tipList.getChildCount());
        assertEquals("Stretch every hour", ((TextView) tipList.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void emptyFeedShowsTheEmptyStateOfEverySection() {
        // What a successful fetch of a feed without items leaves in the cache.
        ContentCache.setArrayListContent(new ArrayList<ArticleItem>());
        ContentCache.setArrayListTips(new ArrayList<ArticleItem>());
        ContentCache.setArrayListVideos(new ArrayList<VideoItem>());

        // The cache already holds empty lists, so the tab draws from it without waiting for a
        // fetch.
        View tab = contentTab(openContentTab()).getView();
        for (int id : new int[]{R.id.tv_empty_blogs, R.id.tv_empty_videos, R.id.tv_empty_tips}) {
            assertEquals(View.VISIBLE, tab.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.viewpager_blogs, R.id.viewpager_videos, R.id.viewpager_tips,
                R.id.tv_view_all_blogs, R.id.tv_view_all_videos, R.id.tv_view_all_tips, R.id.progress_content}) {
            assertEquals(View.GONE, tab.findViewById(id).getVisibility());
        }
    }

    @Test
    public void feedErrorShowsTheServerReasonAndCachesNothing() throws Exception {
        // An empty phone replaces setUp's login, so the feed request goes out without a username.
        logIn(RuntimeEnvironment.getApplication(), "", false);

        View tab = contentTab(openContentTab()).getView();
        // The progress view is hidden when the request ends, even on an error.
        waitUntil(() -> tab.findViewById(R.id.progress_content).getVisibility() == View.GONE);

        // The toast shows the reason text the server returned.
        assertEquals("x-username is required", ShadowToast.getTextOfLatestToast());
        // null rather than an empty list, which tells a failed fetch apart from an empty feed.
        assertNull(ContentCache.getArrayListContent());
    }
}
