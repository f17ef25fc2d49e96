/*
 * Serializable post record with content, topic and article fields, an optional video URL and a
 * list of images. Equality and hashing use id only.
 */
package com.mitano.newseye.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One published post. Two posts with the same id are equal, so a reloaded list can skip posts it
 * already holds.
 */
public class PublishEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * aid and mid are kept as given; only mid has a getter.
     */
    private String aid;
    private String mid;
    private String content;
    private String talkName;
    private String articleTitle;
    private String articleUrl;
    private String articleDesc;
    /** "" when the post has no video */
    private String videoUrl;
    /** yyyy-MM-dd HH:mm:ss */
    private String pubTime;
    private String type;
    /**
     * No default value is assigned, so callers of getImages must allow for null.
     */
    private List<LiveImages> images;

    public String getId() {
        return id;
    }

    public String getMid() {
        return mid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTalkName() {
        return talkName;
    }

    public void setTalkName(String talkName) {
        this.talkName = talkName;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPubTime() {
        return pubTime;
    }

    public List<LiveImages> getImages() {
        return images;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PublishEntity)) {
            return false;
        }
        // A post with a null id equals only itself, while hashCode still gives 0 for it.
        return id != null && id.equals(((PublishEntity) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: posts with the same id hash alike.
        return id == null ? 0 : id.hashCode();
    }
}
