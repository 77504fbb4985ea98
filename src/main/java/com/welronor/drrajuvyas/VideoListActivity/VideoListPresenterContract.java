/*
 * The single entry point that the screen calls to start loading its video list.
 */
package com.welronor.drrajuvyas.VideoListActivity;

public interface VideoListPresenterContract {

    void loadVideos();
}
