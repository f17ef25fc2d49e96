/*
 * Serializable generic result that pairs an int status code with a DataInfo<T> payload; the class
 * declares SUCCESS (200) and NET_ERROR (-1) as named values for that code.
 */
package com.mitano.newseye.client.net;

import com.mitano.newseye.bean.DataInfo;

import java.io.Serializable;

/**   
*
* <p>请求结果实体类</p>
*/
public class RequestInfoResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    public final static int SUCCESS = 200;
    public final static int NET_ERROR = -1;
    /**
     * The code stays 0 until setCode runs, and 0 matches neither declared constant.
     */
    private int code;
    private DataInfo<T> data;
    
    
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataInfo<T> getData() {
        return data;
    }

    public void setData(DataInfo<T> data) {
        this.data = data;
    }
    
    
    
}
