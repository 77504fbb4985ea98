/*
 * Mediates between a content screen and FetchContentModel. loadBlogs shows progress and starts a
 * fetch. The model then calls back into returnVideos, returnBlogs, returnTips or onFailure, which
 * decide what the view shows. Click events pass straight to the view's navigation methods.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import java.util.ArrayList;

public class TelrerioContentActivityPresenter implements AllContentPresenterContract, ContentFetchCallBack {

    private AllContentActivityView mView;
    private FetchContentModel fetchContentModel;

    public TelrerioContentActivityPresenter(AllContentActivityView allContentActivityView) {
        mView = allContentActivityView;
        // The model is built with this presenter as its ContentFetchCallBack, so fetchContent
        // reports back here.
        fetchContentModel = new FetchContentModel(this);
    }

    @Override
    public void loadBlogs(String authToken, String username) {
        mView.showProgress();
        fetchContentModel.fetchContent(authToken, username);
    }


    @Override
    public void onVideoClicked(VideoItem videoItem) {
        mView.openVideo(videoItem);
    }

    @Override
    public void onBlogClicked(ArticleItem articleItem) {
        mView.openBlog(articleItem);
    }

    @Override
    public void onViewAllBlogsClicked() {
        mView.openContentActivity();
    }

    @Override
    public void onViewAllVideosClicked() {
        mView.openVideosActivity();
    }

    @Override
    public void returnBlogs(ArrayList<ArticleItem> arrayList) {
        // Only returnBlogs and onFailure hide progress. Every successful delivery includes blogs,
        // so the indicator clears even if videos and tips come first.
        mView.hideProgress();

        // An empty list, size 0, shows the empty-blogs state; any other size shows the items.
        if (arrayList.size() == 0)
            mView.showEmptyBlogs();
        else
            mView.showBlogs(arrayList);
    }

    @Override
    public void returnVideos(ArrayList<VideoItem> arrayList) {
        if (arrayList.size() == 0)
            mView.showEmptyVideos();
        else
            mView.showVideos(arrayList);
    }

    @Override
    public void returnTips(ArrayList<ArticleItem> arrayList) {
        if (arrayList.size() == 0)
            mView.showEmptyTips();
        else
            mView.showTips(arrayList);

    }




    @Override
    public void onFailure(Object error) {

        mView.hideProgress();

        // A String error, even an empty one, shows that text; null or any other type shows the
        // generic error.
        if (error instanceof String) {
            mView.showErrorString((String) error);
        }else {
            mView.showError();
        }

    }

    @Override
    public void onViewAllTipsClicked() {
        mView.openTipsActivity();
    }


}
