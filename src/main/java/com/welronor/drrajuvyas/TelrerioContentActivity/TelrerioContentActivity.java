/*
 * Builds the content tab's three sections and lets a presenter fill them. onCreateView binds the
 * views, wires the three "view all" links and starts one load with the stored token and phone id.
 * The presenter then answers through the view methods below, which set an adapter, switch a
 * section between its pager and its empty text, open a screen or show a toast. Every callback uses
 * the view fields, so onCreateView must run before any of them.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.naviahelp.MyPrefs;
import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.VideoListActivity.VideoListActivity;

import java.util.ArrayList;

/**
 * The health content tab of HomeActivity (a Fragment, despite its name). It loads the feed through
 * TelrerioContentActivityPresenter and shows articles, videos and tips each in its own pager, with
 * a "view all" link that opens the full list.
 */
public class TelrerioContentActivity extends Fragment implements AllContentActivityView, View.OnClickListener {

    /**
     * Created in onCreateView with this fragment as its view; both the first load and the link
     * clicks go through it.
     */
    TelrerioContentActivityPresenter presenter;

    /**
     * Bound once in onCreateView; the callbacks below use these views and, for toasts, their
     * context.
     */
    ProgressBar progressBar;
    ViewPager viewpagerBlogs, viewpagerVideos, viewpagerTips;
    TextView tvEmptyBlogs, tvEmptyVideos, tvEmptyTips;
    TextView tvViewAllBlogs, tvViewAllVideos, tvViewAllTips;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telrerio_content, container, false);

        progressBar = view.findViewById(R.id.progress_content);
        viewpagerBlogs = view.findViewById(R.id.viewpager_blogs);
        viewpagerVideos = view.findViewById(R.id.viewpager_videos);
        viewpagerTips = view.findViewById(R.id.viewpager_tips);
        tvEmptyBlogs = view.findViewById(R.id.tv_empty_blogs);
        tvEmptyVideos = view.findViewById(R.id.tv_empty_videos);
        tvEmptyTips = view.findViewById(R.id.tv_empty_tips);
        tvViewAllBlogs = view.findViewById(R.id.tv_view_all_blogs);
        tvViewAllVideos = view.findViewById(R.id.tv_view_all_videos);
        tvViewAllTips = view.findViewById(R.id.tv_view_all_tips);

        tvViewAllBlogs.setOnClickListener(this);
        tvViewAllVideos.setOnClickListener(this);
        tvViewAllTips.setOnClickListener(this);

        // The load starts each time the view is created, so a tab whose view was destroyed and
        // rebuilt fetches again with a new presenter.
        presenter = new TelrerioContentActivityPresenter(this);
        // The token comes first, then the username.
        presenter.loadBlogs(MyPrefs.getString(getContext(), "auth_token", ""),
                MyPrefs.getString(getContext(), "phone_id", ""));

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the three "view all" links are registered with this listener, so any other id falls
        // through and does nothing.
        if (view.getId() == R.id.tv_view_all_blogs) {
            presenter.onViewAllBlogsClicked();
        } else if (view.getId() == R.id.tv_view_all_videos) {
            presenter.onViewAllVideosClicked();
        } else if (view.getId() == R.id.tv_view_all_tips) {
            presenter.onViewAllTipsClicked();
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    // The lists can arrive after the tab was left, so the adapters take their context from the
    // views, which this fragment keeps.

    @Override
    public void showBlogs(ArrayList<ArticleItem> arrayList) {
        // Each call builds a new adapter from the given list, replacing whatever the pager showed
        // before.
        viewpagerBlogs.setAdapter(new ViewPagerAdapterContent(viewpagerBlogs.getContext(), arrayList));
        showSection(viewpagerBlogs, tvEmptyBlogs, tvViewAllBlogs, true);
    }

    @Override
    public void showTips(ArrayList<ArticleItem> arrayList) {
        viewpagerTips.setAdapter(new ViewPagerTip(viewpagerTips.getContext(), arrayList));
        showSection(viewpagerTips, tvEmptyTips, tvViewAllTips, true);
    }

    @Override
    public void showVideos(ArrayList<VideoItem> arrayList) {
        viewpagerVideos.setAdapter(new ViewPagerAdapterVideo(viewpagerVideos.getContext(), arrayList));
        showSection(viewpagerVideos, tvEmptyVideos, tvViewAllVideos, true);
    }

    @Override
    public void showEmptyVideos() {
        showSection(viewpagerVideos, tvEmptyVideos, tvViewAllVideos, false);
    }

    @Override
    public void showEmptyBlogs() {
        showSection(viewpagerBlogs, tvEmptyBlogs, tvViewAllBlogs, false);
    }

    @Override
    public void showEmptyTips() {
        showSection(viewpagerTips, tvEmptyTips, tvViewAllTips, false);
    }

    /**
     * A section with items shows its pager and "view all"; an empty one shows only its empty text.
     */
    private void showSection(ViewPager pager, TextView empty, TextView viewAll, boolean hasItems) {
        // GONE rather than INVISIBLE, so the hidden views take no room in the layout.
        pager.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        viewAll.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        empty.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    @Override
    public void openTipsActivity() {
        // TipsActivity reads its tips from ContentCache, not from this fragment, so it shows only
        // what a finished fetch stored there.
        startActivity(new Intent(getActivity(), TipsActivity.class));
    }

    @Override
    public void openBlog(ArticleItem articleItem) {
        // Each article field travels as its own extra under the key named here, so renaming a key
        // changes what the opened screen receives.
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra("title_article", articleItem.getHeading());
        intent.putExtra("id_article", articleItem.getId());
        intent.putExtra("content_article", articleItem.getContent());
        intent.putExtra("img_article", articleItem.getImg_url());
        intent.putExtra("date_article", articleItem.getDate());
        startActivity(intent);
    }

    @Override
    public void openVideo(VideoItem videoItem) {
        Intent intent = new Intent(getActivity(), YoutubeActivity.class);
        // Despite the key's name, the extra holds only the id that videoId extracts, not the full
        // link.
        intent.putExtra("video_url", videoId(videoItem.getVideoUrl()));
        startActivity(intent);
    }

    /**
     * Takes the id from the "v=" parameter, or else from the last path segment of a short link.
     */
    public static String videoId(String url) {
        // Example: "watch?v=ABCDEFGHIJK&t=30" splits into "watch?" and "ABCDEFGHIJK&t=30", and the
        // 11-character cut drops "&t=30"; "/ABCDEFGHIJK" has no "v=", so the part after the last
        // slash is used. Only the text between the first and second "v=" is kept.
        String[] parts = url.split("v=");
        String id = parts.length > 1 ? parts[1] : url.substring(url.lastIndexOf('/') + 1);
        // Math.min keeps a shorter id whole instead of letting substring throw.
        return id.substring(0, Math.min(11, id.length()));
    }

    @Override
    public void openContentActivity() {
        startActivity(new Intent(getActivity(), ArticleListActivity.class));
    }

    @Override
    public void openVideosActivity() {
        startActivity(new Intent(getActivity(), VideoListActivity.class));
    }

    @Override
    public void showError() {
        // Like the adapters, the toasts take their context from a kept view rather than from the
        // fragment.
        Toast.makeText(progressBar.getContext(), R.string.content_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNoInternetConnectionError() {
        Toast.makeText(progressBar.getContext(), R.string.content_no_internet, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorString(String error) {
        // An exception without a message arrives as null.
        if (error == null) {
            showError();
        } else {
            // A non-null text is shown as given, in place of the generic content_error string.
            Toast.makeText(progressBar.getContext(), error, Toast.LENGTH_LONG).show();
        }
    }
}
