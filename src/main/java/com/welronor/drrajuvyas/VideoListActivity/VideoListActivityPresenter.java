/*
 * Links the video list screen to the content fetch model. loadVideos shows the loading indicator
 * and starts a fetch, passing this presenter as the callback. The model then calls back either
 * returnVideos, which hides the indicator and hands the list to the view, or onError, which asks
 * the view to show an error.
 */
package com.welronor.drrajuvyas.VideoListActivity;

import com.welronor.drrajuvyas.TelrerioContentActivity.FetchContentModel;
import com.welronor.drrajuvyas.TelrerioContentActivity.VideoFetchCallBack;
import com.welronor.drrajuvyas.TelrerioContentActivity.VideoItem;

import java.util.ArrayList;

public class VideoListActivityPresenter implements VideoListPresenterContract, VideoFetchCallBack {

    VideoListActivityView mView;

    public VideoListActivityPresenter(VideoListActivityView view) {
        mView = view;
    }

    @Override
    public void loadVideos() {
        mView.loadVideoProgressShow();
        // A new model is created on each call, so repeated calls start separate fetches that each
        // report back here.
        FetchContentModel fetchContentModel = new FetchContentModel(this);
        fetchContentModel.getVideos();
    }

    @Override
    public void returnVideos(ArrayList<VideoItem> videoItems) {
        mView.loadVideoProgressHide();
        mView.showList(videoItems);
    }

    @Override
    public void onError(Object error) {
        mView.showError();
    }
}
