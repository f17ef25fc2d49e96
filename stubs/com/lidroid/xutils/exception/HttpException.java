// Replacement for xUtils (stubs/): the error HttpUtils hands to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /** An HTTP status of 400 or more, e.g. "404 Not Found". */
    public HttpException(String message) {
        super(message);
    }

    /** A connection or I/O error. */
    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
