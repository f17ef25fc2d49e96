/*
 * Serializable holder that pairs one ActivityDetailInfo with one ActivityDetailList through plain
 * getters and setters, with no logic of its own.
 */
package com.mitano.newseye.bean;

import java.io.Serializable;

public class ActivityDetailInfoList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ActivityDetailInfo info;
    /**
     * The field is named List, capitalised, and setList assigns it directly.
     */
    private ActivityDetailList List;

    public ActivityDetailInfo getInfo() {
        return info;
    }

    public void setInfo(ActivityDetailInfo info) {
        this.info = info;
    }

    public ActivityDetailList getList() {
        return List;
    }

    public void setList(ActivityDetailList list) {
        List = list;
    }
    
    
}
