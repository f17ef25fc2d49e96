/*
 * Email login screen that checks both fields are non-empty, posts the credentials through
 * NetRequest, and on server code 0 stores the returned user as JSON in the userDataInfo
 * preferences before opening the home screen. Code 1 reports a wrong email or password and code
 * 500 a server error. The back button finishes the screen, and the register button opens the
 * registration screen.
 */
package com.mitano.newseye.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestInfoResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 
 * @describe mail_login登录界面
 */
@ContentView(R.layout.activity_mail_login)
public class LoginMailActivity extends PluginBaseActivity {
	@ViewInject(R.id.mail)
	private EditText enter_email;// 邮箱
	@ViewInject(R.id.password)
	private EditText enter_password;// 密码
	private SharedPreferences userinfo; //本地保存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		ViewUtils.inject(this);
	    // Same file and key as LoginActivity, so the saved user is shared by both login paths.
	    userinfo =  getSharedPreferences("userDataInfo", MODE_PRIVATE);
	}

	@OnClick({ R.id.back, R.id.mail_login, R.id.rigester })
	public void OnClick(View view) {
		Intent intents;
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.mail_login:
			String email = enter_email.getText().toString();
			String password = enter_password.getText().toString();

			// An empty email or password shows a toast and returns before any request is sent; the
			// text is not trimmed, so a field holding only spaces passes this check.
			if (email == null || email.equals("")) {
				showToast("请输入邮箱");
				return;
			}

			if (password == null || password.equals("")) {
				showToast("请输入密码");
				return;
			}

			// The server's reply arrives in iCallbackLogin below.
			NetRequest.getInstance().reqPostLogin(email, password, iCallbackLogin);

			break;
		case R.id.rigester:
			intents = new Intent();
			intents.setClass(this, LoginMailRegisterActivity.class);
			startActivity(intents);

			break;
		default:
			break;
		}
	}

	private INetCallback iCallbackLogin = new INetCallback() {

		@Override
		public <T> void onSuccess(ResponseInfo<T> responseInfo) {
			// Parsing, toasts and starting the next activity are moved onto the UI thread with
			// runOnUiThread.
			LoginMailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
					// Code 0 means the credentials were accepted, code 1 that the server rejected
					// them; 500 and any other code only show a toast.
					switch (reqResult.getCode()) {
					case 0:
						 UserDataInfo userdatainfo = GsonUtils.getInstance().getResponInfo(responseInfo,
									new TypeToken<RequestInfoResult<UserDataInfo>>() {
									});
						 SharedPreferences.Editor userinfoEditor = userinfo.edit();
						 // The whole server user object is saved as JSON under the key
						 // userDataInfo, replacing any earlier login's entry.
						 userinfoEditor.putString("userDataInfo", GsonUtils.getInstance().getGson().toJson(userdatainfo));
						 userinfoEditor.commit();
						 Intent intents = new Intent();
						 intents.setClass(LoginMailActivity.this, MainHomeActivity.class);
						 startActivity(intents);
						break;
					case 1:
						showToast("您输入的邮箱或密码错误，请重新输入");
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
			// Transport failures share the generic network-error toast with unknown result codes.
			showToast("网络错误");
		}
	};

}
