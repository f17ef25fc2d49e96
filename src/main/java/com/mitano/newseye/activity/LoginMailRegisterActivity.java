/*
 * Runs email sign-up: it collects account fields, loads the member types once at start, and lets
 * the user pick one from a bottom dialog. The user can also choose a header picture from the
 * gallery or camera; it is cropped square and saved as a JPEG. Tapping register checks the fields
 * in order, uploads a local picture first if there is one, and then sends the registration. On
 * success it stores the returned user data as JSON in shared preferences and opens the main home
 * screen. headimgurl and userTypeSelected are the state shared between picking, uploading and
 * registering.
 */
package com.mitano.newseye.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.mitano.newseye.R;
import com.mitano.newseye.adapter.UserTypeAdapter;
import com.mitano.newseye.app.AppContext;
import com.mitano.newseye.bean.PostFileUrl;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.bean.UserType;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestInfoResult;
import com.mitano.newseye.client.net.RequestListResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.dialog.CommonPromptMessage;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.LittleUtil;
import com.mitano.newseye.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout comes from this annotation, and the annotated fields are bound when onCreate calls
 * ViewUtils.inject.
 */
@ContentView(R.layout.activity_maillogin_register)
public class LoginMailRegisterActivity extends PluginBaseActivity{

	@ViewInject(R.id.et_email) private EditText etEmail;
	@ViewInject(R.id.et_password) private EditText etPassword;
	@ViewInject(R.id.et_password_true) private EditText etPasswordTrue;
	@ViewInject(R.id.et_nickname) private EditText etNickname;
	@ViewInject(R.id.et_real_name) private EditText etRealname;
	@ViewInject(R.id.et_company) private EditText etUnit;
	@ViewInject(R.id.et_phone) private EditText etPhone;
	
	@ViewInject(R.id.et_type) private TextView etStyle;
	@ViewInject(R.id.iv_header) private ImageView ivHeader;
	private DisplayImageOptions option;
	/**
	 * Holds the last bitmap returned by the crop step.
	 */
	private Bitmap head;
	
	private UserTypeAdapter userTypeAdapter;
	/**
	 * Stays null until a row is picked in the type dialog, and registration refuses to go on while
	 * it is null.
	 */
	private UserType userTypeSelected;
	private ListView lvUserType;
	/**
	 * The camera output and the saved crop use this same file name under headerDir, so the saved
	 * crop overwrites the camera shot.
	 */
	private String headerName = "newHeader.jpg";
	private AlertDialog styleAlertDialog;
	private List<UserType> userTypes;
	private UserDataInfo userdataInfo;
	private SharedPreferences userinfo;
	/**
	 * Empty means no picture, a local file path means a cropped picture not yet uploaded, and an
	 * http URL means the upload is done; sendRegister sends whichever value it holds.
	 */
	private String headimgurl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		// Views must be bound before any click handler can reach them.
		ViewUtils.inject(this);
		initData();
	}
	
	private void initData() {
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_icon)
				.showImageForEmptyUri(R.drawable.avatar_icon)
				.showImageOnFail(R.drawable.avatar_icon).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Config.RGB_565).build();
		userTypes = new ArrayList<UserType>();
		// The member types arrive asynchronously, and iNetUserTypeCallback appends them to
		// userTypes, the list the adapter later shows.
		NetRequest.getInstance().reqGetMemberType(iNetUserTypeCallback);
		userinfo = getSharedPreferences("userDataInfo",MODE_PRIVATE);
		String userdata = userinfo.getString("userDataInfo", "");
		// Reads back the JSON stored under the same key that the register callback writes; a
		// successful registration replaces this value.
		userdataInfo = GsonUtils.getInstance().getGson().fromJson(userdata,new TypeToken<UserDataInfo>(){}.getType());
	}

	/**
	 * One handler serves the type row, the register button, the back icon and the header image.
	 */
	@OnClick({R.id.rl_type,R.id.tv_register,R.id.iv_back,R.id.iv_header})
	public void OnClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rl_type:
			// A new dialog is built on every tap; its content is set after show() so that the
			// custom layout replaces the dialog's default content.
			styleAlertDialog = new AlertDialog.Builder(this).create();
			styleAlertDialog.show();
			Window styleWindow = styleAlertDialog.getWindow();
			styleWindow.setContentView(R.layout.style_select_style);
			WindowManager.LayoutParams stylelp = styleWindow.getAttributes();
			stylelp.width = WindowManager.LayoutParams.MATCH_PARENT;
			stylelp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The dialog fills the screen width and sits at the bottom.
			stylelp.gravity = Gravity.BOTTOM;
			styleWindow.setAttributes(stylelp);
			lvUserType = (ListView) styleWindow.findViewById(R.id.lv_user_type);
			updateAdapter();
			break;
		case R.id.tv_register:
			// Each check shows a toast and returns at the first failure, so the user sees one
			// message at a time, in this order.
			if (StringUtils.isEmpty(etEmail.getText().toString())) {
				showToast("请填写邮箱");
				return;
			} else if (!StringUtils.emailValidation(etEmail.getText().toString())) {
				showToast("邮箱格式错误，请重新输入");
				return;
			} else if (StringUtils.isEmpty(etPassword.getText().toString())) {
				showToast("请填写密码");
				return;
			} else if (!StringUtils.isStringFormatCorrect(etPassword.getText().toString())) {
				showToast("密码格式不正确,请重新输入");
				return;
			} else if (StringUtils.isEmpty(etPasswordTrue.getText().toString())) {
				showToast("请填写确认密码");
				return;
			} else if (!etPassword.getText().toString().equals(etPasswordTrue.getText().toString())) {
				showToast("确认密码与密码填写不相同，请重新输入");
				return;
			} else if (StringUtils.isEmpty(etNickname.getText().toString())) {
				showToast("请填写昵称");
				return;
			} else if (StringUtils.isEmpty(etRealname.getText().toString())) {
				showToast("请填写真实姓名");
				return;
			} else if (userTypeSelected == null) {
				showToast("请选择类型");
				return;
			} else if (!StringUtils.isEmpty(etPhone.getText().toString()) && !StringUtils.isMobile(etPhone.getText().toString())){
				CommonPromptMessage phonealertDialog = new CommonPromptMessage(this, "请输入正确的手机号");
				phonealertDialog.show();
				return;
			}
			// A local picture path is uploaded first; the register request follows in the upload callback
			if (!StringUtils.isEmpty(headimgurl) && !headimgurl.startsWith("http")) {
				NetRequest.getInstance().reqPostFile(headimgurl, "image", iNetPostFileCallback);
			}else {
				// Reached when headimgurl is empty or already an http URL, so no upload is needed.
				sendRegister();
			}
			break;
		case R.id.iv_header:
			// Declared final so that the three click listeners below can dismiss it.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.image_change_style);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			TextView takephoto = (TextView) window.findViewById(R.id.takeimage);
			TextView album = (TextView) window.findViewById(R.id.phone_image);
			TextView close = (TextView) window.findViewById(R.id.close);
			album.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1 picks from the gallery, and onActivityResult sends the
					// returned Uri to cropPhoto.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 1);
					alertDialog.dismiss();
				}
			});
			takephoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to headerDir plus headerName, and request
					// code 2 later crops that same file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(AppContext.getInstance().headerDir
									+ headerName)));
					startActivityForResult(intent, 2);
					alertDialog.dismiss();
				}
			});
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 both lead to cropPhoto, which uses code 3, so every accepted picture
		// passes through the crop step.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					cropPhoto(uri);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					File temp = new File(AppContext.getInstance().headerDir
							+ headerName);
					Uri uri = Uri.fromFile(temp);
					cropPhoto(uri);
				}
				break;
			case 3:
				// Because cropPhoto asks for return-data, the cropped bitmap comes back as the
				// "data" extra instead of as a file.
				if (data != null) {
					Bundle extras = data.getExtras();
					head = extras.getParcelable("data");
					if (head != null) {
						// Saving sets headimgurl to the local path; the image view shows the
						// bitmap even if the save is skipped.
						setPicToView(head);
						ivHeader.setImageBitmap(head);
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void cropPhoto(Uri uri) {
		// Asks for a 1:1 crop scaled to 150 by 150 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
	}

	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		// With no mounted external storage nothing is written and headimgurl keeps its earlier
		// value.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		} else {
			FileOutputStream out = null;
			File file = new File(AppContext.getInstance().headerDir);
			if (!file.exists()) {
				// Creates headerDir on first use so that the output stream can open the file.
				file.mkdirs();
			}
			try {
				out = new FileOutputStream(AppContext.getInstance().headerDir
						+ headerName);
				// Writes at JPEG quality 100; headimgurl is set only when the file opened, since a
				// FileNotFoundException skips this assignment.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				headimgurl = AppContext.getInstance().headerDir
						+ headerName;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
	
	/**
	 * The adapter is created once over the shared userTypes list, and each new dialog attaches it
	 * to that dialog's ListView.
	 */
	private void updateAdapter(){
		if (userTypeAdapter == null) {
			userTypeAdapter = new UserTypeAdapter(this, userTypes);
		}
		
		lvUserType.setAdapter(userTypeAdapter);
		lvUserType.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen type is what sendRegister sends by id; the text view only shows its
				// name.
				userTypeSelected = userTypes.get(position);
				etStyle.setText(userTypes.get(position).getName());
				styleAlertDialog.dismiss();
			}
		});
	}
	/**
	 * On code 0 it parses the returned UserDataInfo, writes it as JSON under "userDataInfo" and
	 * opens MainHomeActivity; any other code or a failure shows the same toast.
	 */
	private INetCallback iNetRegisterCallback = new INetCallback() {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
			// The work runs on the UI thread because it touches views and starts an activity.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LittleUtil.dismissLoading();
					RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
					switch (reqResult.getCode()) {
					case 0:
						userdataInfo = GsonUtils.getInstance().getResponInfo(responseInfo, new TypeToken<RequestInfoResult<UserDataInfo>>() {});
						Editor userinfoEditor = userinfo.edit();
						userinfoEditor.putString("userDataInfo", GsonUtils.getInstance().getGson().toJson(userdataInfo));
						userinfoEditor.commit();
						Intent intents = new Intent();
						intents.setClass(LoginMailRegisterActivity.this, MainHomeActivity.class);
						startActivity(intents);
						break;
					
					default:
						showToast("未知错误，请检查输入内容是否有特殊符号");
						break;
					}
				}
			});
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LittleUtil.dismissLoading();
			showToast("未知错误，请检查输入内容是否有特殊符号");
		}
		
	};
	
	private void sendRegister(){
		// Arguments go by position as reqPostAddUserInfo expects them; the null slots are fields
		// this form does not collect.
		NetRequest.getInstance().reqPostAddUserInfo(etNickname.getText().toString(), null, etRealname.getText().toString(), headimgurl, etUnit.getText().toString(), userTypeSelected.getId(), etEmail.getText().toString(), etPhone.getText().toString(), null, null, null, null, etPassword.getText().toString(), "email", iNetRegisterCallback);
	}
	
	/**
	 * Continues registration only after an upload returns code 0 with a non-empty list; every
	 * other outcome shows a toast and stops before sendRegister.
	 */
	private INetCallback iNetPostFileCallback = new INetCallback() {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			
		}

		@Override
		public <T> void onSuccess(ResponseInfo<T> responseInfo) {
			RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
			switch (reqResult.getCode()) {
			case 0:
				List<PostFileUrl> postFileUrls = GsonUtils.getInstance().getResponList(responseInfo, new TypeToken<RequestListResult<List<PostFileUrl>>>() {});
				if (LittleUtil.isListVaild(postFileUrls)) {
					// Replacing the local path with the server URL means a second tap after a
					// failed registration skips the upload, because headimgurl now starts with
					// "http".
					headimgurl = postFileUrls.get(0).getUrl();
					sendRegister();
				}else {
					showToast("上传头像错误");
				}
				break;
			case 1:
				showToast("头像上传失败");
				break;
			case 500:
				showToast("服务器内部错误");
				break;

			default:
				showToast("网络错误");
				break;
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			showToast("网络错误");
		}
		
	};
	
	/**
	 * Loads the member types; code 0 with a non-empty list appends them, and codes 1, 500 and any
	 * others each show their own toast.
	 */
	private INetCallback iNetUserTypeCallback = new INetCallback() {
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			
		}
		
		@Override
		public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
					switch (reqResult.getCode()) {
					case 0:
						List<UserType> userTypesResult = GsonUtils.getInstance().getResponList(responseInfo, new TypeToken<RequestListResult<List<UserType>>>(){});
						if (LittleUtil.isListVaild(userTypesResult)) {
							// Results are appended to the list the adapter holds, so types loaded
							// before the dialog opens appear in it; an open dialog is told.
							userTypes.addAll(userTypesResult);
							if (userTypeAdapter != null) {
								userTypeAdapter.notifyDataSetChanged();
							}
						}else {
							// A code 0 reply with an empty list leaves userTypes unchanged.
							showToast("没有更多内容了哦~");
						}	
						break;
					case 1:
						showToast("无数据");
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
		public void onFailure(HttpException error, String msg) {
			showToast("网络错误");
		}
	};
}
