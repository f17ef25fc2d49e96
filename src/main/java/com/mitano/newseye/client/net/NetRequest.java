/*
 * Lazily created singleton that sends every backend call through one xUtils HttpUtils configured
 * with 10-second timeouts, building each URL by appending a path to a base address read from the
 * "newseye.server" system property. Each public req* method assembles the path and any
 * RequestParams (query-string values for GET, body parts or files for POST), then hands off to
 * sendRequestByGet or sendRequestByPost. Those two wrap the caller's INetCallback in a
 * RequestCallBack<String> that logs the URL and response, skips a null callback and catches
 * exceptions thrown inside it. No parsing happens here; callers get the raw ResponseInfo with a
 * String result.
 */
package com.mitano.newseye.client.net;

import com.mitano.newseye.activity.PluginBaseActivity;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.common.LogPrintUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

/**   
*
* <p>网络请求类</p>
*/
public class NetRequest {

    /**
     * The three request-type codes chain by one, giving 0, 1 and 2.
     */
    public final static int REQ_TYPE_POST = 0;
    public final static int REQ_TYPE_GET = REQ_TYPE_POST + 1;
    public final static int REQ_TYPE_POST_ = REQ_TYPE_GET + 1;

    /**
     * The single instance, created on the first getInstance call and reused by every later call.
     */
    private static NetRequest netRequest = null;
    /**
     * Paths are appended straight onto this base, so it must end with "/" as the default does; for
     * example "member/" + "42" + "/json" gives base + "member/42/json". It is read once, when the
     * instance is built.
     */
    private String SERVER_IP = System.getProperty("newseye.server", "https://api.service.example/");
    /**
     * One HttpUtils instance carries every request this class sends, so its timeout and cache
     * settings apply to all of them.
     */
    private HttpUtils httpUtils = null;

    /**
     * 初始化
     */
    private NetRequest() {
        // Runs only once, from getInstance, so the HTTP configuration is applied to the shared
        // HttpUtils a single time.
        httpUtils = initHttp();
    }

    /**
     * 创建单例对象
     */
    public static NetRequest getInstance() {
        // The first call builds the instance; each later call returns that same object.
        if (netRequest == null) {
            netRequest = new NetRequest();
        }
        return netRequest;
    }

    /**
     * 初始化httpUtils
     */
    private synchronized HttpUtils initHttp() {
        // Both the socket read timeout and the connect timeout are 1000 * 10 = 10000 ms, and the
        // xUtils HTTP cache expiry of 1000 ms means a cached response is reused for at most one
        // second.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(1000 * 10);
        httpUtils.configTimeout(1000 * 10);
        httpUtils.configCurrentHttpCacheExpiry(1000); // 设置缓存过期时间。
        return httpUtils;
    }

    /**
     * Get请求
     */

    private void sendRequestByGet(String url, RequestParams requestParams, final INetCallback callback) {
        // Most callers pass null for requestParams; when present, their query-string values are
        // sent with the GET URL.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The GET path logs at error level, while the POST path logs the same text at info
                // level.
                LogPrintUtils.logError("请求地址：", getRequestUrl());
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Any exception thrown by the caller's onLoading is logged and swallowed here, so
                // it never reaches xUtils.
                try {
                    if (callback != null) {
                        callback.onLoading(total, current, isUploading);
                    }
                } catch (Exception e) {
                    LogPrintUtils.logError("catch:==", e.toString());
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The body is logged with newlines removed before the callback runs; if result
                    // is null, toString throws, the catch below runs, and the callback is not
                    // called.
                    LogPrintUtils.logError("返回结果：", responseInfo.result.toString().replace("\n", ""));
                    if (callback != null) {
                        callback.onSuccess(responseInfo);
                    }
                } catch (Exception e) {
                    // The toast also appears when the caller's own onSuccess throws, for example
                    // while parsing the body.
                    PluginBaseActivity.showToast("数据错误");
                    LogPrintUtils.logError("catch:==", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures reach the callback with no toast; only an exception from the caller's
                // onFailure is logged.
                try {
                    if (callback != null) {
                        callback.onFailure(error, msg);
                    }
                } catch (Exception e) {
                    LogPrintUtils.logError("catch:==", e.toString());
                }
            }
        });

    }

    /**
     * Post请求
     */

    private void sendRequestByPost(String url, RequestParams requestParams, final INetCallback callback) {
        // Same wrapping as the GET path: a null callback is skipped, callback exceptions are
        // caught, and a success-path exception shows the same toast.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogPrintUtils.logInfo("请求地址：", getRequestUrl());
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                try {
                    if (callback != null) {
                        callback.onLoading(total, current, isUploading);
                    }
                } catch (Exception e) {
                    LogPrintUtils.logError("catch:==", e.toString());
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    LogPrintUtils.logInfo("返回结果：", responseInfo.result.toString().replace("\n", ""));
                    if (callback != null) {
                        callback.onSuccess(responseInfo);
                    }
                } catch (Exception e) {
                    PluginBaseActivity.showToast("数据错误");
                    LogPrintUtils.logError("catch:==", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                try {
                    if (callback != null) {
                        callback.onFailure(error, msg);
                    }
                } catch (Exception e) {
                    LogPrintUtils.logError("catch:==", e.toString());
                }
            }
        });

    }

    /**
     * 获取微信数据，登录
     * @param wechatId 微信id
     * @param callback
     */
    public void reqGetWeChatLogin(String wechatId, final INetCallback callback) {
        // The id is placed into the path as given, so an id "abc" yields base + "member/abc/json".
        String url = SERVER_IP + "member/" + wechatId + "/json";
        sendRequestByGet(url, null, callback);
    }

    /**
     * 添加用户信息
     * @param nickname
     * @param openid
     * @param name
     * @param headimgurl
     * @param unit
     * @param typeid
     * @param email
     * @param mobile
     * @param sex
     * @param city
     * @param province
     * @param country
     * @param pwd
     * @param loginType
     * @param callback
     */
    public void reqPostAddUserInfo(String nickname, String openid, String name, String headimgurl, String unit,
            String typeid, String email, String mobile, String sex, String city, String province, String country,
            String pwd, String loginType, final INetCallback callback) {
        String url = SERVER_IP + "member/";
        // All fourteen values go in the POST body; the typeid argument is sent under the key
        // "typeId", and the password under "pwd".
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("nickname", nickname);
        requestParams.addBodyParameter("openid", openid);
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("headimgurl", headimgurl);
        requestParams.addBodyParameter("unit", unit);
        requestParams.addBodyParameter("typeId", typeid);
        requestParams.addBodyParameter("email", email);
        requestParams.addBodyParameter("mobile", mobile);
        requestParams.addBodyParameter("sex", sex);
        requestParams.addBodyParameter("city", city);
        requestParams.addBodyParameter("province", province);
        requestParams.addBodyParameter("country", country);
        requestParams.addBodyParameter("pwd", pwd);
        requestParams.addBodyParameter("loginType", loginType);
        sendRequestByPost(url, requestParams, callback);
    }

    /**
     * 更新用户信息
     * @param userid
     * @param nickname
     * @param openid
     * @param name
     * @param headimgurl
     * @param unit
     * @param typeid
     * @param email
     * @param mobile
     * @param sex
     * @param city
     * @param province
     * @param country
     * @param callback
     */
    public void reqPostUpdateUserInfo(String userid, String nickname, String openid, String name, String headimgurl,
            String unit, String typeid, String email, String mobile, String sex, String city, String province,
            String country, final INetCallback callback) {
        // The user id goes only into the path; the body repeats the add-user fields except pwd and
        // loginType.
        String url = SERVER_IP + "member/" + userid;
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("nickname", nickname);
        requestParams.addBodyParameter("openid", openid);
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("headimgurl", headimgurl);
        requestParams.addBodyParameter("unit", unit);
        requestParams.addBodyParameter("typeId", typeid);
        requestParams.addBodyParameter("email", email);
        requestParams.addBodyParameter("mobile", mobile);
        requestParams.addBodyParameter("sex", sex);
        requestParams.addBodyParameter("city", city);
        requestParams.addBodyParameter("province", province);
        requestParams.addBodyParameter("country", country);
        sendRequestByPost(url, requestParams, callback);
    }

    /**
     * 获取用户类型
     * @param callback
     */
    public void reqGetMemberType(final INetCallback callback) {
        String url = SERVER_IP + "memberType/json";
        sendRequestByGet(url, null, callback);
    }

    /**
     * 获取用户的活动列表
     * @param userid
     * @param currentPage 未使用
     * @param callback
     */
    public void reqGetActivities(String userid, int currentPage, final INetCallback callback) {
        // The user id sits in the path, giving base + "member/{userid}/activities/json", with no
        // query parameters.
        String url = SERVER_IP + "member/" + userid + "/activities/" + "json";
        sendRequestByGet(url, null, callback);
    }

    /**
     * 获取首页活动详情
     * @param activityId
     * @param callback
     */
    public void reqGetActivityInfo(String activityId, final INetCallback callback) {
        String url = SERVER_IP + "activity/" + activityId + "/json";
        sendRequestByGet(url, null, callback);
    }

    /**
     * 获取发表列表
     * @param activityId
     * @param userId
     * @param callback
     */

    public void reqGetPublishList(String activityId, String userId, final INetCallback callback) {
        // Both ids are path segments, in the order activity then member, for example
        // "activity/7/member/3/contents/json".
        String url = SERVER_IP + "activity/" + activityId + "/member/" + userId + "/contents/json";
        sendRequestByGet(url, null, callback);
    }

    /**
     * 获取直播报道导演小贴士
     * @param activityId 活动id
     * @param lastTime 上次请求时间
     * @param callback
     */

    public void reqGetDirectorTips(String activityId, String lastTime, final INetCallback callback) {
        String url = SERVER_IP + "activity/" + activityId + "/comments/json";
        RequestParams requestParams = new RequestParams();
        // lastTime is the only query-string value, sent as given alongside the comments path.
        requestParams.addQueryStringParameter("lastTime", lastTime);
        sendRequestByGet(url, requestParams, callback);
    }

    /**
     * 直播报道在线人数
     * @param activityId
     * @param callback
     */
    public void reqGetOnlineNum(String activityId, final INetCallback callback) {

        String url = SERVER_IP + "activity/" + activityId + "/visits/json";
        sendRequestByGet(url, null, callback);
    }

    /**
     * 直播报道删除记录上传
     * @param publishId 发布id
     * @param callback
     */
    public void reqGetDeletePublish(String publishId, final INetCallback callback) {

        // The delete is issued as a GET to liveReport/{publishId}/delete, with no request body.
        String url = SERVER_IP + "liveReport/" + publishId + "/delete";
        sendRequestByGet(url, null, callback);
    }

    /**
     * 上传多个文件
     * @param filePaths 文件路径列表
     * @param callback
     */
    public void reqPostFiles(List<String> filePaths, String mimeType, final INetCallback callback) {
        String url = SERVER_IP + "uploadMultipleFile2";
        RequestParams requestParams = new RequestParams();
        // Each path becomes a multipart part named by its index with the shared mimeType, so two
        // paths give "file0" and "file1"; an empty list sends only the "type" field, and a null
        // list throws on size().
        for (int i = 0; i < filePaths.size(); i++) {
            requestParams.addBodyParameter("file" + i, new File(filePaths.get(i)), mimeType);
        }
        requestParams.addBodyParameter("type", mimeType);
        sendRequestByPost(url, requestParams, callback);
    }

    /**
     * 上传单个文件
     * @param filePath
     * @param callback
     */
    public void reqPostFile(String filePath, String mimeType, final INetCallback callback) {
        String url = SERVER_IP + "uploadFile";
        RequestParams requestParams = new RequestParams();
        // The single file part is always named "file", and the mimeType is sent both as its
        // content type and as the "type" field.
        requestParams.addBodyParameter("file", new File(filePath), mimeType);
        requestParams.addBodyParameter("type", mimeType);
        sendRequestByPost(url, requestParams, callback);
    }

    
    /**
     * 更新发表
     * @param id
     * @param aid
     * @param mid
     * @param type
     * @param fileUrls 未上传
     * @param articleUrl
     * @param articleTitle
     * @param articleDesc
     * @param talkName
     * @param content
     * @param callback
     */
    public void reqPostModifyPublish(String id,String aid, String mid, String type, String fileUrls, String articleUrl,
            String articleTitle, String articleDesc, String talkName, String content, final INetCallback callback) {
        // The record id is carried only in the path; the body holds aid through content, and the
        // token argument used by reqPostPublish has no counterpart here.
        String url = SERVER_IP + "liveReport/"+id+"/update";
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("aid", aid);
        requestParams.addBodyParameter("mid", mid);
        requestParams.addBodyParameter("type", type);
        requestParams.addBodyParameter("articleUrl", articleUrl);
        requestParams.addBodyParameter("articleTitle", articleTitle);
        requestParams.addBodyParameter("articleDesc", articleDesc);
        requestParams.addBodyParameter("talkName", talkName);
        requestParams.addBodyParameter("content", content);
        sendRequestByPost(url, requestParams, callback);
    }

    /**
     * 添加发表信息上传
     * @param aid 活动id
     * @param mid 用户id
     * @param type 发表方式
     * @param fileUrls 文件地址
     * @param articleUrl 文章地址
     * @param articleTitle 文章标题
     * @param articleDesc 文章简介
     * @param talkName 用户名称
     * @param content 发表内容
     * @param token 视屏token
     * @param callback
     */
    public void reqPostPublish(String aid, String mid, String type, String fileUrls, String articleUrl,
            String articleTitle, String articleDesc, String talkName, String content, String token,
            final INetCallback callback) {
        String url = SERVER_IP + "liveReport/add";
        RequestParams requestParams = new RequestParams();
        // Unlike the update call, this body also carries token and fileUrls, the token being sent
        // first.
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("aid", aid);
        requestParams.addBodyParameter("mid", mid);
        requestParams.addBodyParameter("type", type);
        requestParams.addBodyParameter("fileUrls", fileUrls);
        requestParams.addBodyParameter("articleUrl", articleUrl);
        requestParams.addBodyParameter("articleTitle", articleTitle);
        requestParams.addBodyParameter("articleDesc", articleDesc);
        requestParams.addBodyParameter("talkName", talkName);
        requestParams.addBodyParameter("content", content);
        sendRequestByPost(url, requestParams, callback);
    }

    /**
     * 登录
     * @param email 邮箱
     * @param password 密码
     * @param callback
     */
    public void reqPostLogin(String email, String password, final INetCallback callback) {
        String url = SERVER_IP + "member/login/json";
        RequestParams requestParams = new RequestParams();
        // The email and password travel in the POST body, not in the URL.
        requestParams.addBodyParameter("email", email);
        requestParams.addBodyParameter("password", password);
        sendRequestByPost(url, requestParams, callback);
    }
    
    
    /**
     * 获取媒体token
     * @param type
     * @param callback
     */
    public void reqGetToken(String type,final INetCallback callback) {
        String url = SERVER_IP + "liveReport/mediaToken/json";
        RequestParams requestParams = new RequestParams();
        // The caller's type is sent together with the fixed value "newseye" under "from", both as
        // query-string values.
        requestParams.addQueryStringParameter("type", type);
        requestParams.addQueryStringParameter("from", "newseye");
        sendRequestByGet(url, requestParams, callback);
    }
    
    
    /**
    * 说明 list转string 格式  1,2,4,5
    * @param list
    * @return list to string   
    */
    public String listToString(List list) {
        // Elements are joined with commas and no trailing comma, so [1, 2, 4] becomes "1,2,4"; a
        // null or empty list returns "", and a null element is appended as "null" through string
        // concatenation.
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    sb.append(list.get(i) + ",");
                } else {
                    sb.append(list.get(i));
                }
            }
        }
        return sb.toString();
    }

}
