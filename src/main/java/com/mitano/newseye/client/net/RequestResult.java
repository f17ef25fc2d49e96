/*
 * A generic envelope for {code, data} replies. GsonUtils either fills it by full Gson parsing or,
 * in getRequestResult, sets only code.
 */
package com.mitano.newseye.client.net;

import java.io.Serializable;

/**
 * <p>请求结果实体类：{"code":0,"data":T}</p>
 */
public class RequestResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }
}
