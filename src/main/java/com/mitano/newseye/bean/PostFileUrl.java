package com.mitano.newseye.bean;

/**
 * The URL of an uploaded file, as the upload answers it and as it is sent back with a post.
 */
public class PostFileUrl {
    private String url;

    public String getUrl() {
        return url;
    }
}
