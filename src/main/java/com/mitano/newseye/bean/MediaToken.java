/*
 * Serializable bean that carries a single mediaToken string through a plain getter and setter.
 */
package com.mitano.newseye.bean;

import java.io.Serializable;

public class MediaToken implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mediaToken;
    public String getMediaToken() {
        return mediaToken;
    }
    public void setMediaToken(String mediaToken) {
        this.mediaToken = mediaToken;
    }
}
