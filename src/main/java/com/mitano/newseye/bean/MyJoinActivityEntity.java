/*
 * Serializable holder for a joined activity, with a getter and setter for each field, so it can
 * travel as an intent extra; the live screen reads its articleId and title.
 */
package com.mitano.newseye.bean;

import java.io.Serializable;

/**
 * An activity the member has joined, as passed between screens and kept in the "joinlist".
 */
public class MyJoinActivityEntity implements Serializable {
    /**
     * Fixes the serialized form's version; changing the fields without changing this can break
     * reading objects written earlier.
     */
    private static final long serialVersionUID = 1L;

    private String articleId;
    private String banner;
    private String shareUrl;
    private String title;
    /**
     * Width and height are ints here, while ActivityEntity holds them as floats.
     */
    private int width;
    private int height;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
