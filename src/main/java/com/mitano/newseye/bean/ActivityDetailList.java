/*
 * Serializable wrapper that holds the list of PublishEntity rows named tablelist, exposed through
 * a plain getter and setter.
 */
package com.mitano.newseye.bean;

import java.io.Serializable;
import java.util.List;

public class ActivityDetailList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PublishEntity> tablelist;

    public List<PublishEntity> getTablelist() {
        return tablelist;
    }

    public void setTablelist(List<PublishEntity> tablelist) {
        this.tablelist = tablelist;
    }
    
    
}
