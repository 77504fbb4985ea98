package com.welronor.drrajuvyas.TelrerioContentActivity;

/**
 * Declares the events a content screen forwards to its presenter: a content load with credentials,
 * clicks on items and on view-all links, and failures.
 */
public interface AllContentPresenterContract {

    public void loadBlogs(String authToken, String username);

    public void onVideoClicked(VideoItem videoItem);

    public void onBlogClicked(ArticleItem articleItem);

    public void onViewAllBlogsClicked();

    public void onViewAllVideosClicked();

    public void onFailure(Object error);

    public void onViewAllTipsClicked();


}
