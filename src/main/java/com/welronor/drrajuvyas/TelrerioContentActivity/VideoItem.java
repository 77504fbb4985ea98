package com.welronor.drrajuvyas.TelrerioContentActivity;

/**
 * One video of the health feed. The video URL is a YouTube link; the adapters take the
 * 11-character id that follows "v=".
 */
public class VideoItem {

    private String title;
    private String imgUrl;
    private String videoUrl;

    public VideoItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
