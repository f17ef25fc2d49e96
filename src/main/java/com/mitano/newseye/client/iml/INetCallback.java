/*
 * Callback contract that NetRequest forwards xUtils HTTP events to: a successful response, a
 * failure with its message, and upload or download progress.
 */
package com.mitano.newseye.client.iml;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public interface INetCallback {

    public <T> void onSuccess(ResponseInfo<T> responseInfo);

    public void onFailure(HttpException error, String msg);
    
    public void onLoading(long total, long current, boolean isUploading);
    
}
