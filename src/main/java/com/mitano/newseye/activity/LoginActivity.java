/*
 * Login screen offering WeChat authorization or a switch to email login. Tapping the WeChat button
 * asks ShareSDK for the user's profile, and its listener callbacks are posted as messages to
 * handleMessage through UIHandler. On success, handleMessage builds userdataInfo from the platform
 * database and sends the openid to the server's WeChat login. The server's result code then picks
 * the next screen: code 0 stores the returned user as JSON in the userDataInfo preferences and
 * opens the home screen, and code 1 passes the locally built profile to the user-info screen.
 */
package com.mitano.newseye.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestInfoResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.common.LogPrintUtils;
import com.mitano.newseye.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * 
 * @describe 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends PluginBaseActivity implements PlatformActionListener, Handler.Callback {
	/**
	 * Platform tag that login sets to "weixin" when the platform is WeChat.
	 */
	private String mPlat = "";  
    private String mUserId = "";
    /**
     * Message codes for handleMessage; the three MSG_AUTH values are posted by the ShareSDK
     * listener callbacks below.
     */
    private static final int MSG_AUTH_CANCEL = 3;  
    private static final int MSG_AUTH_ERROR= 4;  
    private static final int MSG_AUTH_COMPLETE = 5;  
	private static final int MSG_LOGIN = 2;
	private static final int MSG_USERID_FOUND = 1;
	private SharedPreferences userinfo; //本地保存
	/**
	 * Built from the WeChat profile in handleMessage before the server request, and forwarded to
	 * UserInfoActivity when the server answers with code 1.
	 */
	private UserDataInfo userdataInfo; //服务端返回的用户信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK must be initialised before getPlatform is used in the click handler; onDestroy
		// stops it again.
		ShareSDK.initSDK(this);
		ViewUtils.inject(this);
	    // Same preference file and key that LoginMailActivity writes, so either login path leaves
	    // the saved user in one place.
	    userinfo =  getSharedPreferences("userDataInfo", MODE_PRIVATE);
	}

	@OnClick({ R.id.tv_see,R.id.iv_btn})
	public void OnClick(View view) {
		Intent intents;
		switch (view.getId()) {
		case R.id.tv_see:
			intents = new Intent();
			intents.setClass(this, LoginMailActivity.class);
			startActivity(intents);
			break;

		case R.id.iv_btn:
			// Starts the WeChat flow; its result comes back asynchronously through this class's
			// PlatformActionListener methods.
			authorize(ShareSDK.getPlatform(Wechat.NAME));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override  
    public void onDestroy() {  
		super.onDestroy();  
        ShareSDK.stopSDK(this);  
    } 
	
    // 执行授权,获取用户信息  
    private void authorize(Platform plat) {  
        if (plat == null) {  
            return;  
        }  
          
        // The listener must be registered before showUser is called, since showUser's outcome is
        // reported only through it.
        plat.setPlatformActionListener(this);  
        // 关闭SSO授权     
        plat.SSOSetting(true);  
        plat.showUser(null);  
    } 
	
	@Override  
    public void onComplete(Platform platform, int action,  
            HashMap<String, Object> res) {  
        // Only the user-info action is forwarded; the platform travels in obj so handleMessage can
        // read its stored profile.
        if (action == Platform.ACTION_USER_INFOR) {  
            Message msg = new Message();  
            msg.what = MSG_AUTH_COMPLETE;  
            msg.arg2 = action;  
            msg.obj = platform;  
            // UIHandler delivers the message to this class's handleMessage, where the actual work
            // for each outcome happens.
            UIHandler.sendMessage(msg, this);  
        }  
    }  
  
    @Override  
    public void onError(Platform platform, int action, Throwable t) {  
        if (action == Platform.ACTION_USER_INFOR) {  
            Message msg = new Message();  
            msg.what = MSG_AUTH_ERROR;  
            msg.arg2 = action;  
            msg.obj = platform;  
            UIHandler.sendMessage(msg, this);  
        }  
        t.printStackTrace();  
        Toast.makeText(this, t.toString(), Toast.LENGTH_LONG).show();  
    }  
  
    @Override  
    public void onCancel(Platform platform, int action) {  
        if (action == Platform.ACTION_USER_INFOR) {  
            Message msg = new Message();  
            msg.what =  MSG_AUTH_CANCEL;  
            msg.arg2 = action;  
            msg.obj = platform;  
            UIHandler.sendMessage(msg, this);  
        }  
    }  
    
	/**
	 * Handles the server's reply to the WeChat login; parsing and navigation are wrapped in
	 * runOnUiThread so they run on the UI thread.
	 */
	private INetCallback iCallbackLogin = new INetCallback() {

		@Override
		public <T> void onSuccess(ResponseInfo<T> responseInfo) {		
			LoginActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
					// Code 0 logs the user in with the server's record, code 1 continues to
					// UserInfoActivity with the profile built from WeChat, and 500 or any other
					// code only shows a toast.
					switch (reqResult.getCode()) {
					case 0:
						 UserDataInfo userdatainfo = GsonUtils.getInstance().getResponInfo(responseInfo,
									new TypeToken<RequestInfoResult<UserDataInfo>>() {
									});
						 SharedPreferences.Editor userinfoEditor = userinfo.edit();
						 // The whole server user object is saved as JSON under the key
						 // userDataInfo, replacing whatever an earlier login stored there.
						 userinfoEditor.putString("userDataInfo", GsonUtils.getInstance().getGson().toJson(userdatainfo));
						 userinfoEditor.commit();
						 Intent intents = new Intent();
						 intents.setClass(LoginActivity.this, MainHomeActivity.class);
						 startActivity(intents);
						break;
					case 1:
						Intent intentf = new Intent();
						// userdataInfo is the field filled in handleMessage, not the server
						// response; finish removes this screen from the back stack.
						intentf.putExtra("userinfo", userdataInfo);
						intentf.setClass(LoginActivity.this, UserInfoActivity.class);
						startActivity(intentf);
						finish();
						break;
					case 500:
						showToast("服务器内部错误");
						break;
					default:
						showToast("网络错误");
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
			// Transport-level failures get the same toast as unknown result codes.
			showToast("网络错误");
		}
	};
	
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {  
    	
        mUserId =userId;
        // Only the platform name "Wechat" leads to a server request; any other name returns
        // without doing anything.
        if(plat.equals("Wechat")) {
        	mPlat = "weixin";
        	NetRequest.getInstance().reqGetWeChatLogin(userId, iCallbackLogin); 
        }
    }  
  
    @Override  
    public boolean handleMessage(Message msg) {  
        switch(msg.what) {  
            case MSG_USERID_FOUND: {  
            	showToast("用户信息已存在，正在跳转登录操作…");  
            }  
            break;  
            case MSG_AUTH_CANCEL: {  
            	showToast("授权操作已取消");  
            }  
            break;  
            case MSG_AUTH_ERROR: {  
            	showToast("授权操作遇到错误");  
            }  
            break;  
            case MSG_AUTH_COMPLETE: {
            	// The profile read from the platform database is copied into a new UserDataInfo
            	// here, because the server request only carries the user id.
            	Platform platform = (Platform) msg.obj;
            	userdataInfo=new UserDataInfo();
            	userdataInfo.setOpenid(platform.getDb().getUserId());
            	userdataInfo.setNickname(platform.getDb().getUserName());
            	userdataInfo.setSex(platform.getDb().getUserGender());
            	userdataInfo.setHeadimgurl(platform.getDb().getUserIcon());
            	login(platform.getName(), platform.getDb().getUserId(), null); 
            	LogPrintUtils.logError("wixin",platform.getDb().getUserId()+"  "+platform.getDb().getUserIcon()+"   "+platform.getDb().getUserGender()+"  "+platform.getDb().getUserName());
                showToast("授权成功，正在跳转登录操作…");  
				// Called only after the id, name, gender and icon have been read from the platform
				// database and copied.
				platform.removeAccount();
            }  
            break;  
        }  
  
        return false;  
    }  
}
