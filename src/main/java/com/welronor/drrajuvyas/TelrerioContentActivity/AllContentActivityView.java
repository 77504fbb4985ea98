/*
 * Lists the callbacks a content screen implements so its presenter can drive it. They cover a
 * progress indicator, filling the blog, tip and video sections or showing each one's empty state,
 * opening detail or list screens, and reporting errors either generically or with a message
 * string.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import java.util.ArrayList;

public interface AllContentActivityView {

    public void showProgress();

    public void hideProgress();

    public void showBlogs(ArrayList<ArticleItem> arrayList);

    public void showTips(ArrayList<ArticleItem> arrayList);

    public void showVideos(ArrayList<VideoItem> arrayList);

    public void openTipsActivity();

    public void openBlog(ArticleItem articleItem);

    public void openVideo(VideoItem videoItem);

    public void openContentActivity();

    public void openVideosActivity();

    public void showError();

    public void showNoInternetConnectionError();

    public void showErrorString(String error);

    public void showEmptyVideos();

    public void showEmptyBlogs();

    public void showEmptyTips();

}
