/*
 * Read-only holder for one home-list activity; its fields are only read through getters here.
 * Equality and hashing use articleId alone, so the class behaves consistently in sets and in
 * contains checks.
 */
package com.mitano.newseye.bean;

/**
 * One activity of the home list. Two entities with the same articleId are equal, so a list
 * reloaded from the server can skip rows it already holds.
 */
public class ActivityEntity {
    private String articleId;
    private String banner;
    private String shareUrl;
    private String shareTitle;
    private String shareImgUrl;
    private String shareContent;
    private String title;
    private String liveStatus;
    private String tag;
    /** yyyy-MM-dd HH:mm:ss */
    private String beginTime;
    private float width;
    private float height;

    public String getArticleId() {
        return articleId;
    }

    public String getBanner() {
        return banner;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getTitle() {
        return title;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public String getTag() {
        return tag;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActivityEntity)) {
            return false;
        }
        // An entity with a null articleId equals nothing else, not even another entity with a null
        // id, while hashCode gives 0 for both; two such entities differ unless they are the same
        // instance.
        return articleId != null && articleId.equals(((ActivityEntity) o).articleId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes.
        return articleId == null ? 0 : articleId.hashCode();
    }
}
