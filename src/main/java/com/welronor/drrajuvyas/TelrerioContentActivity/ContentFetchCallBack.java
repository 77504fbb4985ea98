package com.welronor.drrajuvyas.TelrerioContentActivity;

import java.util.ArrayList;

/**
 * Receives the feed split by content type into videos, blogs and tips, or a failure.
 */
public interface ContentFetchCallBack {

    public void returnBlogs(ArrayList<ArticleItem> arrayList);

    public void onFailure(Object error);

    public void returnVideos(ArrayList<VideoItem> arrayList);
    public void returnTips(ArrayList<ArticleItem> arrayList);

}
