/*
 * Receives the videos that FetchContentModel.getVideos reads from the cache, and offers a hook for
 * reporting an error.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import java.util.ArrayList;

public interface VideoFetchCallBack {

    public void returnVideos(ArrayList<VideoItem> arrayList);

    public void onError(Object error);

}
