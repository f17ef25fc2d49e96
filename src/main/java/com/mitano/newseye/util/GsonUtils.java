/*
 * Keeps one shared Gson and reads the server's {code, data} JSON bodies out of a ResponseInfo.
 * getRequestResult extracts only the numeric code with JsonParser. getResponInfo, getResponList
 * and getResponData each pass the whole body to parse with the generic type from the caller's
 * TypeToken, then unwrap data (and info). In those three getters any parsing failure is logged and
 * becomes null, so callers must handle a null payload even when the code was 0.
 */
package com.mitano.newseye.util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.mitano.newseye.bean.DataInfo;
import com.mitano.newseye.client.net.RequestInfoResult;
import com.mitano.newseye.client.net.RequestListResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.common.LogPrintUtils;

import java.lang.reflect.Type;

/**
 * <p>Gson 单例，解析服务器返回的 {code, data} 结构</p>
 */
public class GsonUtils {

    private static GsonUtils gsonUtils = null;
    /**
     * One instance is reused for every parse instead of building a Gson per call.
     */
    private final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static synchronized GsonUtils getInstance() {
        if (gsonUtils == null) {
            gsonUtils = new GsonUtils();
        }
        return gsonUtils;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * 只读取 code；返回体无法解析或没有 code 时 code 为 -1（网络错误），从不返回 null
     */
    public RequestResult<Object> getRequestResult(ResponseInfo<?> responseInfo) {
        RequestResult<Object> result = new RequestResult<>();
        // Set before parsing so that any exception below leaves the error code in place.
        result.setCode(RequestInfoResult.NET_ERROR);
        try {
            // Each of these failures throws and is caught below: result is not a String, the body
            // is not a JSON object, code is missing (get returns null, so getAsInt throws), or
            // code is not numeric.
            result.setCode(JsonParser.parseString((String) responseInfo.result).getAsJsonObject().get("code").getAsInt());
        } catch (Exception e) {
            LogPrintUtils.logError("GsonUtils", "bad body: " + e);
        }
        return result;
    }

    /**
     * {"code":0,"data":{"info":T}} 中的 T
     */
    public <T> T getResponInfo(ResponseInfo<?> responseInfo, TypeToken<RequestInfoResult<T>> typeToken) {
        // Either level can be null, from an unparsable body or one without data, so each is
        // checked before info is read.
        RequestInfoResult<T> result = parse(responseInfo, typeToken.getType());
        DataInfo<T> data = result == null ? null : result.getData();
        return data == null ? null : data.getInfo();
    }

    /**
     * {"code":0,"data":[...]} 中的列表
     */
    public <T> T getResponList(ResponseInfo<?> responseInfo, TypeToken<RequestListResult<T>> typeToken) {
        RequestListResult<T> result = parse(responseInfo, typeToken.getType());
        return result == null ? null : result.getData();
    }

    /**
     * {"code":0,"data":T} 中的 T
     */
    public <T> T getResponData(ResponseInfo<?> responseInfo, TypeToken<RequestResult<T>> typeToken) {
        RequestResult<T> result = parse(responseInfo, typeToken.getType());
        return result == null ? null : result.getData();
    }

    /**
     * 解析失败时返回 null
     */
    private <R> R parse(ResponseInfo<?> responseInfo, Type type) {
        try {
            // Gson returns null for a null or empty string instead of throwing, so an empty body
            // also yields null.
            return gson.fromJson((String) responseInfo.result, type);
        } catch (Exception e) {
            LogPrintUtils.logError("GsonUtils", "bad body: " + e);
            return null;
        }
    }
}
