/*
 * Shares one news item (a title, a link, a subtitle and an image URL) through ShareSDK, either
 * through the SDK's ready-made OnekeyShare panel (showShare) or through a custom bottom dialog
 * (showShareCustonUi) whose rows call showShareCustom with a platform key. ShareSDK reports each
 * share's outcome to this object's PlatformActionListener methods. Each of those methods posts a
 * Message through UIHandler back to this object, and handleMessage then shows a toast. The stored
 * Context is used for SDK setup, resources, dialogs, toasts, the clipboard and starting
 * activities.
 */
package com.mitano.newseye.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mitano.newseye.R;
import com.mitano.newseye.dialog.CommonPromptMessage;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * Implements both interfaces so one instance receives the platform result and then the UIHandler
 * message built from it.
 */
public class ShareUtils implements PlatformActionListener, Handler.Callback {

    /**
     * showShareCustonUi builds an AlertDialog from this context, which on Android needs an
     * Activity context.
     */
    private Context context;

    public ShareUtils(Context context) {
        this.context = context;
    }

    /**
     * ShareSDK is initialised on every call before the panel is built. Results from whichever
     * platform the user picks come back through setCallback(this).
     */
    public void showShare(final String title, final String titleUrl, final String secondTitle, final String img) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(secondTitle);
        oks.setUrl(titleUrl);
        oks.setImageUrl(img);
        // The site name comes from the app_name string resource, not from any argument.
        oks.setSite(context.getString(R.string.app_name));
        oks.setCallback(this);
        // Runs once the user picks a platform and overrides the panel defaults. Email gets only
        // the title and a body made of a fixed prefix plus titleUrl, with no subtitle or image.
        // Every other platform gets the same five fields set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 定制不同平台的分享内容
                if (platform.getName().equals(Email.NAME)) {
                    paramsToShare.setTitle(title);
                    // The link only reaches the email through this body text, because the Email
                    // branch sets no URL field.
                    paramsToShare.setText("原文连接地址：" + titleUrl);
                } else {
                    paramsToShare.setTitle(title);
                    paramsToShare.setTitleUrl(titleUrl);
                    paramsToShare.setText(secondTitle);
                    paramsToShare.setImageUrl(img);
                    paramsToShare.setUrl(titleUrl);
                }
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Each callback shows no UI itself. It puts a status code in arg1 (1 complete, 2 error, 3
     * cancel), the action code in arg2 and the platform in obj, then posts the message through
     * UIHandler with this as the callback, so handleMessage does the toast.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * The result map res is ignored; only success is reported.
     */
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // The throwable is only logged here. It is not put in the message, so the toast cannot
        // show the cause.
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The action name is only a fallback text. Every message built by the three callbacks
        // carries arg1 1, 2 or 3, so it is always replaced before the toast.
        String text = actionToString(msg.arg2);
        switch (msg.arg1) {
            case 1: { // 成功
                text = "分享成功";
            }
            break;
            case 2: { // 失败
                text = "分享失败";
            }
            break;
            case 3: { // 取消
                text = "分享取消";
            }
            break;
        }

        // Returning false tells the Handler the message was not fully handled, so the handler's
        // own handleMessage may also run after this.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Maps a ShareSDK action code to a label for the fallback text. Five codes are matched as bare
     * numbers and two through Platform constants; any other code gives "UNKNOWN".
     */
    public static String actionToString(int action) {
        switch (action) {
            case 1: {
                return "ACTION_AUTHORIZING";
            }
            case 2: {
                return "ACTION_GETTING_FRIEND_LIST";
            }
            case 6: {
                return "ACTION_FOLLOWING_USER";
            }
            case 5: {
                return "ACTION_SENDING_DIRECT_MESSAGE";
            }
            case 7: {
                return "ACTION_TIMELINE";
            }
            case Platform.ACTION_USER_INFOR: {
                return "ACTION_USER_INFOR";
            }
            case Platform.ACTION_SHARE: {
                return "ACTION_SHARE";
            }
        }
        return "UNKNOWN";
    }

    /**
     * Dispatches on the platform key. Each SDK branch gets its platform, fills that platform's
     * ShareParams, sets this as listener and starts the share. Unlike the Email case in showShare,
     * the Email branch here passes secondTitle and the image unchanged. A key that matches no
     * branch does nothing. A null name throws, since name.equals is called first.
     */
    private void showShareCustom(String title, String titleUrl, String secondTitle, String img, String name) {
        ShareSDK.initSDK(context);
        // setShareType(4) is applied only in the Wechat, WechatMoments and Facebook branches. The
        // other platforms keep their default type.
        if (name.equals(Wechat.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            Wechat.ShareParams shareParams = new Wechat.ShareParams();
            shareParams.setShareType(4);
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            // The listener has to be set before share() so that this platform's outcome reaches
            // onComplete, onError or onCancel.
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals(WechatMoments.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
            shareParams.setShareType(4);
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals(SinaWeibo.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals(QQ.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            QQ.ShareParams shareParams = new QQ.ShareParams();
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals(Facebook.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            Facebook.ShareParams shareParams = new Facebook.ShareParams();
            shareParams.setShareType(4);
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals(Twitter.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            Twitter.ShareParams shareParams = new Twitter.ShareParams();
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals(ShortMessage.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            ShortMessage.ShareParams shareParams = new ShortMessage.ShareParams();
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals(Email.NAME)) {
            Platform platform = ShareSDK.getPlatform(name);
            Email.ShareParams shareParams = new Email.ShareParams();
            shareParams.setTitle(title);
            shareParams.setTitleUrl(titleUrl);
            shareParams.setText(secondTitle);
            shareParams.setUrl(titleUrl);
            shareParams.setImageUrl(img);
            shareParams.setSite(context.getString(R.string.app_name));
            platform.setPlatformActionListener(this);
            platform.share(shareParams);
        } else if (name.equals("system")) {
            // Goes through the Android chooser rather than ShareSDK, so no callback or toast
            // follows. Only secondTitle is sent as text, title becomes the chooser title, and the
            // link and image are dropped.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            intent.putExtra(Intent.EXTRA_TEXT, secondTitle);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, title));
        } else if (name.equals("copy")) {
            // Puts titleUrl on the clipboard as a URI clip labelled "URI", then shows a
            // confirmation dialog instead of a toast.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newUri(context.getContentResolver(), "URI", Uri.parse(titleUrl));
            clipboard.setPrimaryClip(clip);
            CommonPromptMessage commonPromptMessage = new CommonPromptMessage(context, "已成功复制到剪切板");
            commonPromptMessage.show();
        }
    }

    /**
     * show() is called before setContentView, so the AlertDialog sets up its own window content
     * first and the custom layout then replaces it. In the other order the dialog's own layout
     * would overwrite it.
     */
    public void showShareCustonUi(final String title, final String titleUrl, final String secondTitle, final String img) {
        final AlertDialog styleAlertDialog = new AlertDialog.Builder(context).create();
        styleAlertDialog.show();
        Window styleWindow = styleAlertDialog.getWindow();
        styleWindow.setContentView(R.layout.widget_share_ui);
        // These attributes stretch the window to full width, size it to its content and pin it to
        // the bottom of the screen.
        WindowManager.LayoutParams stylelp = styleWindow.getAttributes();
        stylelp.width = WindowManager.LayoutParams.MATCH_PARENT;
        stylelp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        stylelp.gravity = Gravity.BOTTOM;
        styleWindow.setAttributes(stylelp);
        // All ten row ids must exist in widget_share_ui, because a missing one leaves a null view
        // and the setOnClickListener call below throws.
        LinearLayout llWechat = (LinearLayout) styleWindow.findViewById(R.id.ll_wechat);
        LinearLayout llWechatMoments = (LinearLayout) styleWindow.findViewById(R.id.ll_wechat_moments);
        LinearLayout llWeibo = (LinearLayout) styleWindow.findViewById(R.id.ll_weibo);
        LinearLayout llQQ = (LinearLayout) styleWindow.findViewById(R.id.ll_qq);
        LinearLayout llFacebook = (LinearLayout) styleWindow.findViewById(R.id.ll_facebook);
        LinearLayout llTwitter = (LinearLayout) styleWindow.findViewById(R.id.ll_twitter);
        LinearLayout llSystem = (LinearLayout) styleWindow.findViewById(R.id.ll_system);
        LinearLayout llMessage = (LinearLayout) styleWindow.findViewById(R.id.ll_message);
        LinearLayout llEmail = (LinearLayout) styleWindow.findViewById(R.id.ll_email);
        LinearLayout llCopy = (LinearLayout) styleWindow.findViewById(R.id.ll_copy);

        // Each row passes the captured final arguments plus its platform key to showShareCustom,
        // then dismisses the dialog. The share or intent is started before the dismiss.
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, Wechat.NAME);
                styleAlertDialog.dismiss();
            }
        });

        llWechatMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, WechatMoments.NAME);
                styleAlertDialog.dismiss();
            }
        });

        llWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, SinaWeibo.NAME);
                styleAlertDialog.dismiss();
            }
        });

        llQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, QQ.NAME);
                styleAlertDialog.dismiss();
            }
        });

        llFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, Facebook.NAME);
                styleAlertDialog.dismiss();
            }
        });

        llTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, Twitter.NAME);
                styleAlertDialog.dismiss();
            }
        });

        llSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "system" and "copy" are plain string keys, not SDK platform names. They must
                // match the literals tested in showShareCustom exactly, or the click does nothing.
                showShareCustom(title, titleUrl, secondTitle, img, "system");
                styleAlertDialog.dismiss();
            }
        });

        llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, ShortMessage.NAME);
                styleAlertDialog.dismiss();
            }
        });

        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, Email.NAME);
                styleAlertDialog.dismiss();
            }
        });

        // The copy row only uses titleUrl; the other three arguments are passed through but
        // ignored by that branch.
        llCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCustom(title, titleUrl, secondTitle, img, "copy");
                styleAlertDialog.dismiss();
            }
        });
    }
}
