package com.mitano.newseye.bean;

import java.io.Serializable;

/**
 * The "data" object of a RequestInfoResult: {"info":T}.
 */
public class DataInfo<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private T info;

    public T getInfo() {
        return info;
    }
}
