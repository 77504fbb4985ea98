/*
 * Plain holder of one article's fields, set one by one through setters after the no-argument
 * constructor.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

/**
 * One article or tip of the health feed, as FetchContentModel builds it from a feed item.
 */
public class ArticleItem {

    /**
     * id has a getter but no setter in this class, so none of the setters shown ever fill it.
     */
    private String id;
    private String heading;
    private String img_url;
    private String content;
    /**
     * The date is kept as text and is shown exactly as given.
     */
    private String date;

    public ArticleItem() {
    }

    public String getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
