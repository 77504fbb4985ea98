package com.welronor.chat_module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "file_info" part of a file upload: who shares the file with whom, its name,
 * size in bytes, type ("image" or "pdf") and upload type ("report").
 */
public class FileInfoItem {

    @Expose
    @SerializedName("from_user")
    private String fromUser;

    @Expose
    @SerializedName("to_user")
    private String toUser;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("size")
    private String size;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("upload_type")
    private String uploadType;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
