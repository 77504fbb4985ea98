/*
 * Supplies content either from ContentCache or by fetching the feed through ContentApiManager,
 * splitting it into videos, tips and other articles. Each instance serves one of two callback
 * interfaces, set by the constructor used: fetchContent reports to the ContentFetchCallBack and
 * getVideos to the VideoFetchCallBack. Results are delivered in the order videos, blogs, tips. A
 * successful network load fills the cache, so later calls skip the request.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import com.welronor.drrajuvyas.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class FetchContentModel implements FetchContentModelContract {

    /**
     * Only one of these two callbacks is set, depending on which constructor ran; the other stays
     * null.
     */
    ContentFetchCallBack mContentFetchCallBack;
    VideoFetchCallBack mVideoFetchCallBack;
    String video_file_name = "videos_";
    String content_file_name = "content_";


    public FetchContentModel(ContentFetchCallBack contentFetchCallBack) {
        mContentFetchCallBack = contentFetchCallBack;
    }

    public FetchContentModel(VideoFetchCallBack videoFetchCallBack) {
        mVideoFetchCallBack = videoFetchCallBack;
    }



    @Override
    public void fetchContent(final String authToken, final String username) {

        // These lists are filled only inside the asynchronous callback; they are final so the
        // anonymous ResponseCallback can capture them.
        final ArrayList<VideoItem> arrayListVideos = new ArrayList<>();
        final ArrayList<ArticleItem> arrayListContent = new ArrayList<>();
        final ArrayList<ArticleItem> arrayListTips = new ArrayList<>();


        // Only the blog list is tested. Once it is cached, all three cached lists are returned and
        // no request is made, whatever the video and tips lists hold.
        if (ContentCache.getArrayListContent() != null) {
            mContentFetchCallBack.returnVideos(ContentCache.getArrayListVideos());
            mContentFetchCallBack.returnBlogs(ContentCache.getArrayListContent());
            mContentFetchCallBack.returnTips(ContentCache.getArrayListTips());
        }else {

            ContentApiManager.getInstance().fetchContent(username, authToken, new ResponseCallback() {
                @Override
                public void onApiCallSuccess(Object object) {

                    // The callback hands over an Object, so the instanceof check guards the cast;
                    // any other object produces no callback.
                    if (object instanceof ContentResponse) {

                        ContentResponse response = (ContentResponse) object;

                        // ContentApiManager calls onApiCallSuccess only for "SUCCESS", so
                        // responses arriving by that path pass this check.
                        if (response.getResult().equals("SUCCESS")) {
                            List<ContentResponse.Content> arrayList = ((ContentResponse) object).getContent();
                            if (arrayList != null) {
                                for (ContentResponse.Content content : arrayList) {
                                    // Sorts items by content type: "Video" becomes a VideoItem,
                                    // "Tips" becomes a tip ArticleItem, and any other type, for
                                    // example "Blog", goes to the article list.
                                    if (content.getContentType().equals("Video")) {
                                        VideoItem videoItem = new VideoItem();
                                        // Prefers image over imageLink. For example, a null image
                                        // with a set imageLink gives the link.
                                        if (content.getImage() != null)
                                            videoItem.setImgUrl(content.getImage());
                                        else
                                            videoItem.setImgUrl(content.getImageLink());
                                        videoItem.setTitle(content.getTitle());
                                        // For the video URL the preference is reversed: fileLink
                                        // is used first, and file only when fileLink is null.
                                        if (content.getFileLink() != null)
                                            videoItem.setVideoUrl(content.getFileLink());
                                        else
                                            videoItem.setVideoUrl(content.getFile());

                                        arrayListVideos.add(videoItem);
                                    }else if (content.getContentType().equals("Tips")){
                                        ArticleItem articleItem = new ArticleItem();
                                        articleItem.setHeading(content.getTitle());
                                        if (content.getImage() != null)
                                            articleItem.setImg_url(content.getImage());
                                        else
                                            articleItem.setImg_url(content.getImageLink());
                                        articleItem.setContent(content.getContent());
                                        articleItem.setDate(content.getCreationDate());
                                        arrayListTips.add(articleItem);
                                    }else {
                                        ArticleItem articleItem = new ArticleItem();
                                        articleItem.setHeading(content.getTitle());
                                        if (content.getImage() != null)
                                            articleItem.setImg_url(content.getImage());
                                        else
                                            articleItem.setImg_url(content.getImageLink());
                                        articleItem.setContent(content.getContent());
                                        articleItem.setDate(content.getCreationDate());

                                        arrayListContent.add(articleItem);
                                    }
                                }

                                // The lists are delivered before caching. The presenter hides
                                // progress in returnBlogs, which every success path calls.
                                mContentFetchCallBack.returnVideos(arrayListVideos);
                                mContentFetchCallBack.returnBlogs(arrayListContent);
                                mContentFetchCallBack.returnTips(arrayListTips);

                                // The same list objects handed to the presenter are stored, so
                                // later cache hits return those same instances.
                                ContentCache.setArrayListContent(arrayListContent);
                                ContentCache.setArrayListTips(arrayListTips);
                                ContentCache.setArrayListVideos(arrayListVideos);

                            } else {
                                // A success without a content list still reports three empty
                                // lists, which the presenter shows as empty states. Nothing is
                                // cached, so the next call fetches again.
                                mContentFetchCallBack.returnVideos(arrayListVideos);
                                mContentFetchCallBack.returnBlogs(arrayListContent);
                                mContentFetchCallBack.returnTips(arrayListTips);
                            }
                        }
                    }
                }

                @Override
                public void onApiCallFailure(String errorMessage) {

                    // The message can be null, for example when an exception had no message. In
                    // that case the presenter shows the generic error, because null is not a
                    // String instance.
                    mContentFetchCallBack.onFailure(errorMessage);

                }

                // A token refresh request is reported to the callback as a failure without a
                // message, so the generic content error is shown.
                @Override
                public void onAuthTokenRefreshRequired() {

                    mContentFetchCallBack.onFailure(null);

                }
            });
        }
    }

    @Override
    public void getVideos() {
        // Reads only the cache and never starts a request, so the result depends on what an
        // earlier successful fetchContent stored.
        ArrayList<VideoItem> arrayList = ContentCache.getArrayListVideos();
        mVideoFetchCallBack.returnVideos(arrayList);

    }

    @Override
    public void getBlogs() {

    }

}
