package com.mitano.newseye.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one activity: its topics and its stream push URLs.
 */
public class ActivityDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private List<String> topics;
    private List<String> streams;

    public List<String> getTopics() {
        return topics;
    }

    public List<String> getStreams() {
        return streams;
    }
}
