package com.mitano.newseye.bean;

/**
 * One director's tip shown on the live screen; time is "yyyy-MM-dd HH:mm:ss".
 */
public class DirectorTip {
    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
