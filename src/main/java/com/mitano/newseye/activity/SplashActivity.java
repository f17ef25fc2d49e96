/*
 * Shows a splash view that fades in over three seconds and then routes the user by the account
 * data saved on the device. onCreate reads the stored JSON into userdataInfo; when the fade ends,
 * redirectTo sends users with no stored id to LoginActivity, users with an id but no openid to
 * MainHomeActivity, and users with an openid through a WeChat login request first. A successful
 * reply rewrites the stored account and opens the main screen, any other code clears the stored
 * data and opens login, and a network failure falls back on the stored account.
 */
package com.mitano.newseye.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestInfoResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class SplashActivity extends PluginBaseActivity {
    private UserDataInfo userdataInfo;
    private SharedPreferences userinfo;
    // 去除标题栏
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 加载开场动画
        View view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);
        // Opacity goes from 0.3 to 1.0; redirectTo runs only from onAnimationEnd, so routing
        // always waits for the full 3000 ms.
        AlphaAnimation wel = new AlphaAnimation(0.3f, 1.0f);
        wel.setDuration(3000);
        view.startAnimation(wel);
        wel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            // 开场动画结束
            @Override
            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }
        });
        // 读取本地保存的用户信息
        userinfo = getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
        // Uses an empty string when nothing is stored; redirectTo treats a null result or a null
        // id as not logged in.
        String userdata = userinfo.getString("userDataInfo", "");
        userdataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
        }.getType());
    }

    private void redirectTo() {
        if (userdataInfo != null && userdataInfo.getId() != null) {
            if (StringUtils.isEmpty(userdataInfo.getOpenid())) {
                startMainHomeActivity();
            } else {
                // Re-validates the stored openid with the server instead of trusting the cached
                // account.
                NetRequest.getInstance().reqGetWeChatLogin(userdataInfo.getOpenid(), iNetCallback);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // 屏蔽返回按键 防退出程序
    }
    private INetCallback iNetCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0:
                            UserDataInfo userdatainfo = GsonUtils.getInstance().getResponInfo(responseInfo, new TypeToken<RequestInfoResult<UserDataInfo>>() {
                            });
                            // Overwrites the stored account with the server's copy, so the next
                            // launch starts from refreshed data.
                            SharedPreferences.Editor userinfoEditor = userinfo.edit();
                            userinfoEditor.putString("userDataInfo", GsonUtils.getInstance().getGson().toJson(userdatainfo));
                            userinfoEditor.commit();
                            startMainHomeActivity();
                            break;
                        default:
                            startLoginActivity();
                            break;
                    }
                }
            });
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Since the request is only sent when a stored id exists, a failed request normally
            // lets the user in on the cached account.
            if (userdataInfo != null && userdataInfo.getId() != null) {
                startMainHomeActivity();
            } else {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    private void startLoginActivity() {
        SharedPreferences.Editor userinfoEditor = userinfo.edit();
        // Clears every key in the "userDataInfo" preferences, so the next launch also goes to
        // login.
        userinfoEditor.clear();
        userinfoEditor.commit();
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void startMainHomeActivity() {
        Intent intent = new Intent(SplashActivity.this, MainHomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back on the next screen does not
        // return here.
        finish();
    }
}
