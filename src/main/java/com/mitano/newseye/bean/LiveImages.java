package com.mitano.newseye.bean;

import java.io.Serializable;

/**
 * One picture of a post: the source, small and display URLs and the pixel size.
 */
public class LiveImages implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sourceUrl;
    private String smallImageUrl;
    private String imageUrl;
    private int width;
    private int height;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
