/*
 * A lazily created singleton that uploads local files through NetRequest and turns the reply into
 * PostFileUrl entries. The reply's code is read first with GsonUtils.getRequestResult. Only when
 * the code is 0 is the body parsed again as a list, and only a non-empty list reaches
 * CompleteFile.sucess together with the caller's type. Every other outcome goes to fail: a
 * non-zero code, a null or empty list, or a transport error. fail closes LittleUtil's loading
 * dialog and shows a toast. On success the dialog is left for the sucess handler to deal with.
 */
package com.mitano.newseye.manager;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.mitano.newseye.bean.PostFileUrl;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestListResult;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.LittleUtil;

import java.util.List;

/**
 * <p>文件上传：上传成功后把文件地址交给 CompleteFile；失败时关闭加载框并提示</p>
 */
public class UploadFileManager {

    private static UploadFileManager uploadFileManager = null;

    private UploadFileManager() {
    }

    /**
     * Being synchronized makes the null check and the creation one step, so concurrent first calls
     * share a single instance.
     */
    public static synchronized UploadFileManager getInstance() {
        if (uploadFileManager == null) {
            uploadFileManager = new UploadFileManager();
        }
        return uploadFileManager;
    }

    /**
     * @param type       "image" 或 "video"，原样交给 sucess
     * @param localPaths 本地文件路径
     * @param unused     未使用（调用方传 null）
     * @param completeFile 上传成功回调
     */
    public void upload(final String type, List<String> localPaths, Object unused, final CompleteFile completeFile) {
        // Any type other than "video", including null, is sent as image/jpeg. Putting the literal
        // first keeps a null type from throwing.
        String mimeType = "video".equals(type) ? "video/mp4" : "image/jpeg";
        NetRequest.getInstance().reqPostFiles(localPaths, mimeType, new INetCallback() {

            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                // getRequestResult never returns null and gives the network-error code for an
                // unreadable body, so this one check separates accepted replies from all others.
                if (GsonUtils.getInstance().getRequestResult(responseInfo).getCode() == 0) {
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // PostFileUrl objects rather than untyped maps.
                    List<PostFileUrl> postFileUrls = GsonUtils.getInstance().getResponList(responseInfo,
                            new TypeToken<RequestListResult<List<PostFileUrl>>>() {
                            });
                    if (LittleUtil.isListVaild(postFileUrls)) {
                        completeFile.sucess(postFileUrls, type);
                        return;
                    }
                }
                // Reached for a non-zero code or for a null or empty list. The message depends
                // only on type, not on which check failed.
                fail("video".equals(type) ? "上传视频错误" : "上传图片错误");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // All transport failures share one message, whatever error and msg contain.
                fail("网络错误");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }

    private void fail(String message) {
        LittleUtil.dismissLoading();
        PluginBaseActivity.showToast(message);
    }

    public interface CompleteFile {
        void sucess(List<PostFileUrl> urls, String type);
    }
}
