/*
 * Declares the data operations a content model offers: a feed fetch with credentials, and
 * accessors for blogs and videos.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

public interface FetchContentModelContract {

    public void fetchContent(String authToken, String username);

    public void getBlogs();

    public void getVideos();

}
