/*
 * Collects a user's profile (nickname, real name, company, email, phone, member type and avatar),
 * starting from a UserDataInfo passed in the launching intent, then checks it and submits it to
 * the server. On creation it requests the member types, which fill userTypes; the type dialog
 * shows that list through UserTypeAdapter. The avatar comes from the gallery or the camera, and
 * both go through the system crop action (request codes 1, 2, then 3); the cropped bitmap is
 * written to headerDir plus newHeader.jpg, and headimgurl becomes that local path. On save, a
 * local path is uploaded first and the returned URL replaces headimgurl before sendAddUser runs,
 * while an http URL goes straight to sendAddUser. A successful save stores the returned user data
 * as JSON in shared preferences and opens MainHomeActivity.
 */
package com.mitano.newseye.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout named here is applied by ViewUtils.inject in onCreate, together with the ViewInject
 * fields and the OnClick handler.
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends PluginBaseActivity {
    /**
     * Filled from the edit texts only when the save button is clicked; sendAddUser reads these
     * fields, so it must not run before that click handler.
     */
    private String nickname, name, unit, email, mobile;
    /**
     * Taken from the intent's UserDataInfo; wechatOpenId is sent as the openid argument of the
     * add-user request.
     */
    private String wechatOpenId, wechatNickname, wechatHead;
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.et_real_name)
    private EditText et_name;
    @ViewInject(R.id.et_company)
    private EditText et_unit;
    @ViewInject(R.id.et_email)
    private EditText et_email;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_type)
    private TextView etStyle;
    @ViewInject(R.id.iv_header)
    private ImageView ivHeader;
    /**
     * The adapter wraps this same list instance and the member-type callback appends to it, so the
     * field must not be reassigned once the adapter exists.
     */
    private List<UserType> userTypes;
    private UserDataInfo userDataEntity;
    private String sex;
    /**
     * city, province and country are passed as they stand to reqPostAddUserInfo, together with
     * sex.
     */
    private String city;
    private String province;
    private String country;
    /**
     * Holds either a remote URL or a local file path written by setPicToView; the save handler
     * chooses between upload and direct submit by checking for the "http" prefix, and an empty
     * value blocks saving.
     */
    private String headimgurl;
    private UserTypeAdapter userTypeAdapter;
    private ListView lvUserType;
    /**
     * Set only by a click in the type list; saving is refused while it is null, and its id is sent
     * to the server.
     */
    private UserType userTypeSelected;
    private AlertDialog styleAlertDialog;
    /**
     * Preferences file "userDataInfo", where the saved profile is stored as JSON under the key of
     * the same name.
     */
    private SharedPreferences userinfo;
    private UserDataInfo userdataInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which writes into the injected views.
        ViewUtils.inject(this);
        initData();
    }

    /**
     * Shared display options: avatar_icon is shown while loading, for an empty URI and on failure,
     * and images are cached in memory and on disk as RGB_565.
     */
    private DisplayImageOptions option;

    private void initData() {
        option = new DisplayImageOptions.Builder()
                //设置图片在下载期间显示的图片
                .showImageOnLoading(R.drawable.avatar_icon)
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.avatar_icon)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.avatar_icon)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        userinfo = getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
        // The launching intent must carry a UserDataInfo under "userinfo"; its getters are called
        // right away.
        userDataEntity = (UserDataInfo) getIntent().getSerializableExtra("userinfo");
        wechatOpenId = userDataEntity.getOpenid();
        wechatNickname = userDataEntity.getNickname();
        wechatHead = userDataEntity.getHeadimgurl();
        sex = userDataEntity.getSex();
        // Only non-null values are applied, so a missing WeChat nickname or avatar leaves the
        // field empty and the default header image in place.
        if (wechatNickname != null)
            et_nickname.setText(wechatNickname);
        if (wechatHead != null) {
            ImageLoader.getInstance().displayImage(wechatHead, ivHeader, option);
            // Seeding headimgurl with the WeChat avatar lets a user who keeps that avatar pass the
            // avatar check without choosing a new image.
            headimgurl = wechatHead;
        }
        // The list is created before the request is sent, so the callback always has a list to
        // append to.
        userTypes = new ArrayList<UserType>();
        // The response arrives through iNetUserTypeCallback, which fills userTypes.
        NetRequest.getInstance().reqGetMemberType(iNetUserTypeCallback);

    }

    @OnClick({R.id.iv_btn, R.id.iv_header, R.id.rl_type})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_btn:
                nickname = et_nickname.getText().toString();
                name = et_name.getText().toString();
                unit = et_unit.getText().toString();
                email = et_email.getText().toString();
                mobile = et_phone.getText().toString();

                // Checks run in a fixed order (nickname, real name, type, avatar, phone), and the
                // first failure shows its message and stops the save.
                if (StringUtils.isEmpty(nickname)) {
                    showToast("请填写昵称");
                    return;
                }
                if (StringUtils.isEmpty(name)) {
                    showToast("请填写真实姓名");
                    return;
                }

                if (userTypeSelected == null) {
                    showToast("请选择类型");
                    return;
                }
                if (StringUtils.isEmpty(headimgurl)) {
                    showToast("请设置头像");
                    return;
                }
                // An empty phone is accepted; a non-empty one must pass StringUtils.isMobile,
                // otherwise a prompt dialog is shown instead of a toast.
                if (!(StringUtils.isEmpty(mobile) || StringUtils.isMobile(mobile))) {
                    CommonPromptMessage alertDialog = new CommonPromptMessage(UserInfoActivity.this, "请输入正确的手机号");
                    alertDialog.show();
                    return;
                }

                // A local path must be uploaded first; the loading dialog is opened here as
                // non-cancelable, and sendAddUser later sees it still showing and does not open a
                // second one.
                if (headimgurl.startsWith("http")) {
                    sendAddUser();
                } else {
                    LittleUtil.showLoadingDialog(UserInfoActivity.this, "保存中");
                    LittleUtil.loadingDialog.setCancelable(false);
                    LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
                    NetRequest.getInstance().reqPostFile(headimgurl, "image", iNetPostFileCallback);
                }

                break;
            case R.id.iv_header:
                // The dialog is shown first, then its window content is replaced with
                // image_change_style and stretched to full width.
                final AlertDialog dialog = new AlertDialog.Builder(UserInfoActivity.this).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.image_change_style);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                TextView takephoto = (TextView) window.findViewById(R.id.takeimage);
                TextView album = (TextView) window.findViewById(R.id.phone_image);
                TextView close = (TextView) window.findViewById(R.id.close);
                album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1 returns the picked image URI, which onActivityResult
                        // passes to cropPhoto.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                        dialog.dismiss();

                    }
                });
                takephoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to headerDir plus headerName, and request code 2 crops
                        // that same file, which setPicToView later overwrites with the cropped
                        // image.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppContext.getInstance().headerDir + headerName)));
                        startActivityForResult(intent, 2);
                        dialog.dismiss();

                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.rl_type:
                // A new dialog is built on every click and kept in a field, so the list's item
                // listener can dismiss it.
                styleAlertDialog = new AlertDialog.Builder(this).create();
                styleAlertDialog.show();
                Window styleWindow = styleAlertDialog.getWindow();
                styleWindow.setContentView(R.layout.style_select_style);
                WindowManager.LayoutParams stylelp = styleWindow.getAttributes();
                stylelp.width = WindowManager.LayoutParams.MATCH_PARENT;
                stylelp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Gravity BOTTOM anchors the full-width type list to the bottom of the screen.
                stylelp.gravity = Gravity.BOTTOM;
                styleWindow.setAttributes(stylelp);
                lvUserType = (ListView) styleWindow.findViewById(R.id.lv_user_type);
                updateAdapter();


                break;
            default:
                break;
        }
    }

    /**
     * Builds the adapter once and reuses it on every new ListView; lvUserType must already be set,
     * and types that arrive later appear through notifyDataSetChanged in the member-type callback.
     */
    private void updateAdapter() {
        if (userTypeAdapter == null) {
            userTypeAdapter = new UserTypeAdapter(UserInfoActivity.this, userTypes);
        }
        lvUserType.setAdapter(userTypeAdapter);
        lvUserType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userTypes directly, because the adapter shows this same
                // list.
                userTypeSelected = userTypes.get(position);
                etStyle.setText(userTypes.get(position).getName());
                styleAlertDialog.dismiss();
            }
        });

    }

    /**
     * The one file name used for the camera output, the crop source and the saved avatar.
     */
    private String headerName = "newHeader.jpg";

    // 禁用返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Kept in a field so onDestroy can recycle the cropped bitmap.
     */
    private Bitmap head;// 头像Bitmap

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 (gallery) and 2 (camera) each lead to cropPhoto, which returns here with code 3;
        // case 3 checks for non-null data rather than the result code.
        switch (requestCode) {
            case 1:// 调用Gallery返回的
                if (resultCode == RESULT_OK) {
                    cropPhoto(data.getData());
                }
                break;
            case 2:// 调用相机返回的
                if (resultCode == RESULT_OK) {
                    File temp = new File(AppContext.getInstance().headerDir + headerName);
                    cropPhoto(Uri.fromFile(temp));// 裁剪图片
                }
                break;
            case 3: // 取得裁剪后的图片
                if (data != null) {
                    // The crop intent asks for return-data, so the bitmap comes back in the extras
                    // under "data".
                    head = data.getExtras().getParcelable("data");
                    if (head != null) {
                        // If storage is not mounted or the file cannot be opened, headimgurl keeps
                        // its previous value while the view still shows the new bitmap.
                        setPicToView(head);// 保存在SD卡中
                        ivHeader.setImageBitmap(head);// 用ImageView显示出来
                    }
                }
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用系统的裁剪功能
     */
    public void cropPhoto(Uri uri) {
        // Requests a square crop (aspect 1:1) scaled to 150 by 150 pixels and returned inline,
        // with the result coming back under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150); // 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to headerDir plus newHeader.jpg, creating the
     * folder if needed; it returns without writing when external storage is not mounted.
     */
    private void setPicToView(Bitmap mBitmap) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            return;
        }
        FileOutputStream out = null;
        File file = new File(AppContext.getInstance().headerDir);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        String fileName = AppContext.getInstance().headerDir + headerName;// 图片名字
        try {
            out = new FileOutputStream(fileName);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
            // headimgurl is switched to the local path only after compress has been called on an
            // opened stream, so the save handler will upload this file.
            headimgurl = AppContext.getInstance().headerDir + headerName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed even when opening it failed partway, guarded by the
            // null check.
            try {
                // 关闭流
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cropped bitmap's pixel memory when the activity is destroyed.
        if (head != null) {
            head.recycle();
            head = null;
        }
    }

    /**
     * Expects the fields set by the save click and a remote avatar URL in headimgurl; the reply
     * goes to iCallbackUserInfo.
     */
    private void sendAddUser() {
        // Opens the loading dialog only when none exists or none is showing, which covers a direct
        // submit; on the upload path the dialog is already up.
        if (LittleUtil.loadingDialog == null || (LittleUtil.loadingDialog != null && !LittleUtil.loadingDialog.isShowing())) {
            LittleUtil.showLoadingDialog(UserInfoActivity.this, "保存中");
            LittleUtil.loadingDialog.setCancelable(false);
            LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
        }
        NetRequest.getInstance().reqPostAddUserInfo(nickname, wechatOpenId, name, headimgurl, unit, userTypeSelected.getId(), email, mobile, sex, city, province, country, null, null, iCallbackUserInfo);
    }

    /**
     * Handles the avatar upload: on code 0 with a non-empty list it submits the profile with the
     * first returned URL; every other outcome closes the loading dialog and shows a message.
     */
    private INetCallback iNetPostFileCallback = new INetCallback() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public <T> void onSuccess(ResponseInfo<T> responseInfo) {
            RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
            // Code 0 means success, 1 means the upload failed, 500 means a server error, and any
            // other code is reported as a network error.
            switch (reqResult.getCode()) {
                case 0:
                    List<PostFileUrl> poFileUrls = GsonUtils.getInstance().getResponList(responseInfo, new TypeToken<RequestListResult<List<PostFileUrl>>>() {
                    });
                    if (LittleUtil.isListVaild(poFileUrls)) {
                        // Only the first returned URL is used, replacing the local path so
                        // sendAddUser sends a remote address.
                        headimgurl = poFileUrls.get(0).getUrl();
                        sendAddUser();
                    } else {
                        LittleUtil.dismissLoading();
                        showToast("上传头像错误");
                    }


                    break;
                case 1:
                    LittleUtil.dismissLoading();
                    showToast("头像上传失败");
                    break;
                case 500:
                    LittleUtil.dismissLoading();
                    showToast("服务器内部错误");
                    break;
                default:
                    LittleUtil.dismissLoading();
                    showToast("网络错误");
                    break;
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LittleUtil.dismissLoading();
            showToast("网络错误");
        }
    };


    /**
     * Handles the member-type list, whose parsing and UI work run on the main thread; the adapter
     * is notified only if the type dialog has already created it, and an adapter created later
     * wraps the filled list anyway.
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
                            List<UserType> usTypes = GsonUtils.getInstance().getResponList(responseInfo, new TypeToken<RequestListResult<List<UserType>>>() {
                            });
                            if (LittleUtil.isListVaild(usTypes)) {
                                // Entries are appended, not replaced; initData sends this request
                                // once each time the activity is created.
                                userTypes.addAll(usTypes);
                                if (userTypeAdapter != null) {
                                    userTypeAdapter.notifyDataSetChanged();
                                }
                            } else {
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

    /**
     * Handles the profile save: the loading dialog is closed first, then a code of 0 stores the
     * returned profile and opens the home screen, and any other code shows an error.
     */
    private INetCallback iCallbackUserInfo = new INetCallback() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LittleUtil.dismissLoading();
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0:
                            userdataInfo = GsonUtils.getInstance().getResponInfo(responseInfo, new TypeToken<RequestInfoResult<UserDataInfo>>() {
                            });

                            SharedPreferences.Editor userinfoEditor = userinfo.edit();
                            // Stored as JSON built with the same GsonUtils Gson instance, under
                            // the "userDataInfo" key.
                            userinfoEditor.putString("userDataInfo", GsonUtils.getInstance().getGson().toJson(userdataInfo));
                            userinfoEditor.commit();
                            Intent intents = new Intent();
                            intents.setClass(UserInfoActivity.this, MainHomeActivity.class);
                            startActivity(intents);
                            break;
                        // Every non-zero code gets the same message asking the user to check the
                        // input for special characters.
                        default:
                            showToast("未知错误，请检查输入内容是否有特殊符号");
                            break;
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A transport failure closes the loading dialog and shows the same message as a
            // server-side rejection.
            LittleUtil.dismissLoading();
            showToast("未知错误，请检查输入内容是否有特殊符号");
        }
    };
}
