/*
 * A generic envelope for list replies that exposes only data. GsonUtils.getRequestResult reads the
 * code separately.
 */
package com.mitano.newseye.client.net;

import java.io.Serializable;

/**
 * <p>列表请求结果实体类：{"code":0,"data":[...]}，T 为整个列表类型</p>
 */
public class RequestListResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private T data;

    public T getData() {
        return data;
    }
}
