package com.welronor.drrajuvyas.TelrerioContentActivity;

import java.util.ArrayList;

/**
 * Keeps the last fetched feed in memory for the life of the process. Every list is null until
 * FetchContentModel has stored a successful fetch.
 */
public class ContentCache {

    private static ArrayList<ArticleItem> arrayListContent;
    private static ArrayList<ArticleItem> arrayListTips;
    private static ArrayList<VideoItem> arrayListVideos;

    public static ArrayList<ArticleItem> getArrayListContent() {
        return arrayListContent;
    }

    public static void setArrayListContent(ArrayList<ArticleItem> arrayListContent) {
        ContentCache.arrayListContent = arrayListContent;
    }

    public static ArrayList<ArticleItem> getArrayListTips() {
        return arrayListTips;
    }

    public static void setArrayListTips(ArrayList<ArticleItem> arrayListTips) {
        ContentCache.arrayListTips = arrayListTips;
    }

    public static ArrayList<VideoItem> getArrayListVideos() {
        return arrayListVideos;
    }

    public static void setArrayListVideos(ArrayList<VideoItem> arrayListVideos) {
        ContentCache.arrayListVideos = arrayListVideos;
    }
}
