package com.welronor.chat_module;

/**
 * The file an attachment message names: its URL on the server, its size in bytes as text, the file
 * name shown in the bubble and, for images, a thumbnail URL.
 */
public class AttachmentItem {

    private String fileUrl;
    private String fileSize;
    private String fileName;
    private String thumbnailUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
