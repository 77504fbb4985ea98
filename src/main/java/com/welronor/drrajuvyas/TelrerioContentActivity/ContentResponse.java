package com.welronor.drrajuvyas.TelrerioContentActivity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The content server's answer, parsed by Gson: a result ("SUCCESS" or another value with an
 * error_reason) and the feed items.
 */
public class ContentResponse {

    @SerializedName("result")
    private String result;

    @SerializedName("error_reason")
    private String error_reason;

    @SerializedName("content")
    private List<Content> content;

    public ContentResponse() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getError_reason() {
        return error_reason;
    }

    public List<Content> getContent() {
        return content;
    }

    /**
     * One feed item. content_type is "Video", "Tips" or the kind of article. An uploaded image or
     * file and a link to one may both be given.
     */
    public static class Content {

        @SerializedName("content_type")
        private String contentType;

        @SerializedName("title")
        private String title;

        @SerializedName("content")
        private String content;

        @SerializedName("image")
        private String image;

        @SerializedName("image_link")
        private String imageLink;

        @SerializedName("file")
        private String file;

        @SerializedName("file_link")
        private String fileLink;

        @SerializedName("creation_date")
        private String creationDate;

        public String getContentType() {
            return contentType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public String getImageLink() {
            return imageLink;
        }

        public String getFile() {
            return file;
        }

        public String getFileLink() {
            return fileLink;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }
}
