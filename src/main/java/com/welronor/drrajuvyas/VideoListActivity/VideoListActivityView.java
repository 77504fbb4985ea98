/*
 * Screen operations the presenter drives: showing or hiding the loading indicator, displaying
 * fetched videos, or signalling a failed load.
 */
package com.welronor.drrajuvyas.VideoListActivity;

import com.welronor.drrajuvyas.TelrerioContentActivity.VideoItem;

import java.util.ArrayList;

public interface VideoListActivityView {

    void showError();

    void loadVideoProgressShow();

    void loadVideoProgressHide();

    void showList(ArrayList<VideoItem> videosList);
}
