/*
 * Lets the user edit their stored profile and send the changes to the server. initData reads the
 * profile JSON from SharedPreferences into userdataInfo, fills the form, and asynchronously loads
 * member types into userTypes for the bottom type picker. An avatar comes from the gallery
 * (request 1) or the camera (request 2), then goes through the crop activity (request 3), and is
 * written as a local JPEG whose path replaces headurl. On save, the input is validated and a local
 * avatar path is uploaded first; iNetPostFileCallback swaps headurl for the returned URL and calls
 * sendUpdateUser, whose callback stores the server's profile back into preferences.
 */
package com.mitano.newseye.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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

@ContentView(R.layout.activity_userinfo_set)
public class UserInfoSetActivity extends PluginBaseActivity {
    @ViewInject(R.id.et_type)
    private TextView etStyle;
    @ViewInject(R.id.iv_header)
    private ImageView ivHeader;
    @ViewInject(R.id.et_nickname)
    private EditText etNickname;
    @ViewInject(R.id.et_real_name)
    private EditText etRealname;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_email)
    private EditText etEmail;
    @ViewInject(R.id.et_company)
    private EditText etUnit;

    /**
     * Kept as a field because the item click listener set in updateAdapter has to dismiss this
     * dialog after a type is chosen.
     */
    private AlertDialog styleAlertDialog;
    private DisplayImageOptions option;

    /**
     * Holds either the server avatar URL or, after a crop, a local file path. The save branch
     * tells the two apart by the "http" prefix to decide whether an upload must happen first.
     */
    private String headurl;

    /**
     * Seeded from the stored profile in initData and replaced when a list item is picked; its id
     * is what gets sent as the member type on save.
     */
    private UserType userTypeSelected;
    /**
     * Filled by iNetUserTypeCallback; the adapter is built over this same list object, so item
     * positions index it directly.
     */
    private List<UserType> userTypes;
    private UserTypeAdapter userTypeAdapter;
    private ListView lvUserType;

    /**
     * The cropped bitmap from request 3, shown in ivHeader and recycled in onDestroy.
     */
    private Bitmap head;// 头像Bitmap
    /**
     * The same file name under headerDir is both the camera output target and the saved crop, so a
     * saved crop overwrites the raw photo.
     */
    private String headerName = "newHeader.jpg";
    private UserDataInfo userdataInfo;
    /**
     * Preferences file "userDataInfo" whose key of the same name holds the whole profile as JSON;
     * read in initData and rewritten after a successful save.
     */
    private SharedPreferences userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initData, because initData writes straight into the injected views.
        ViewUtils.inject(this);

        initData();
    }

    private void initData() {
        // The default avatar icon covers loading, an empty URI and a failed load; RGB_565 uses 2
        // bytes per pixel instead of 4 for ARGB_8888.
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_icon)
                .showImageForEmptyUri(R.drawable.avatar_icon)
                .showImageOnFail(R.drawable.avatar_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        userTypes = new ArrayList<UserType>();

        // Started before the profile is read and finishes asynchronously, so the type picker can
        // open while userTypes is still empty.
        NetRequest.getInstance().reqGetMemberType(iNetUserTypeCallback);

        userinfo = getSharedPreferences("userDataInfo", MODE_PRIVATE);
        String userdata = userinfo.getString("userDataInfo", "");
        // The following lines dereference the parsed object directly, so this relies on a profile
        // having been stored under this key beforehand.
        userdataInfo = GsonUtils.getInstance().getGson()
                .fromJson(userdata, new TypeToken<UserDataInfo>() {
                }.getType());

        // 显示相应内容
        headurl = userdataInfo.getHeadimgurl();
        // Each field is written only when non-null, so missing values leave the layout's own
        // defaults in place.
        if (headurl != null) {
            ImageLoader.getInstance().displayImage(userdataInfo.getHeadimgurl(),
                    ivHeader, option);
        }
        if (userdataInfo.getNickname() != null) {
            etNickname.setText(userdataInfo.getNickname());
        }
        if (userdataInfo.getName() != null) {
            etRealname.setText(userdataInfo.getName());
        }
        if (userdataInfo.getUnit() != null) {
            etUnit.setText(userdataInfo.getUnit());
        }
        if (userdataInfo.getType() != null) {
            etStyle.setText(userdataInfo.getType());
        }
        if (userdataInfo.getMobile() != null) {
            etPhone.setText(userdataInfo.getMobile());
        }
        if (userdataInfo.getEmail() != null) {
            etEmail.setText(userdataInfo.getEmail());
        }

        // Seeding the selection from the stored id and name lets an untouched type compare equal
        // in sendUpdateUser.
        userTypeSelected = new UserType();
        userTypeSelected.setId(userdataInfo.getTypeId());
        userTypeSelected.setName(userdataInfo.getType());
    }

    /**
     * One handler covers four views and dispatches on the clicked view's id.
     */
    @OnClick({R.id.tv_save, R.id.iv_header, R.id.rl_type, R.id.iv_back})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_header:
                // The dialog is shown first and its window content is then replaced with the
                // custom layout; the three options are looked up in that window and full width is
                // applied afterwards.
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        UserInfoSetActivity.this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.image_change_style);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                TextView takephoto = (TextView) window
                        .findViewById(R.id.takeimage);
                TextView album = (TextView) window.findViewById(R.id.phone_image);
                TextView close = (TextView) window.findViewById(R.id.close);
                album.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A gallery pick returns its chosen image as the result Uri, which
                        // onActivityResult request 1 passes on to cropPhoto.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 1);
                        alertDialog.dismiss();
                    }
                });
                takephoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 调用拍照
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
                        // The camera is told to write the full photo to headerDir plus headerName,
                        // so the result for request 2 carries no data and that file is read
                        // instead.
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(AppContext.getInstance()
                                        .headerDir + headerName)));// 保存到临时文件
                        startActivityForResult(intent, 2);
                        alertDialog.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                break;
            case R.id.rl_type:
                // A new dialog and ListView are created on each open, anchored to the bottom at
                // full width.
                styleAlertDialog = new AlertDialog.Builder(this).create();
                styleAlertDialog.show();
                Window styleWindow = styleAlertDialog.getWindow();
                styleWindow.setContentView(R.layout.style_select_style);
                WindowManager.LayoutParams stylelp = styleWindow.getAttributes();
                stylelp.width = WindowManager.LayoutParams.MATCH_PARENT;
                stylelp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                stylelp.gravity = Gravity.BOTTOM;
                styleWindow.setAttributes(stylelp);

                lvUserType = (ListView) styleWindow.findViewById(R.id.lv_user_type);

                // Called on every open, because the ListView belongs to the dialog that was just
                // created and has no adapter or listener yet.
                updateAdapter();
                break;
            case R.id.tv_save:
                // Checks run in this order: nickname, real name, type, avatar, then phone only
                // when one was entered. The first failure shows its message and stops the save.
                if (StringUtils.isEmpty(etNickname.getText().toString())) {
                    showToast("请填写昵称");
                    break;
                }
                if (StringUtils.isEmpty(etRealname.getText().toString())) {
                    showToast("请填写" + "真实姓名");
                    break;
                }
                if (null == userTypeSelected) {
                    showToast("请选择类型");
                    break;
                }
                if (StringUtils.isEmpty(headurl)) {
                    showToast("请设置头像");
                    break;
                }
                if (!StringUtils.isEmpty(etPhone.getText().toString()) && !StringUtils.isMobile(etPhone.getText().toString())) {
                    CommonPromptMessage phonealertDialog = new CommonPromptMessage(UserInfoSetActivity.this, "请输入正确的手机号");
                    phonealertDialog.show();
                    break;
                }
                if (headurl.startsWith("http")) {// 头像已是网络地址
                    sendUpdateUser();
                } else {// 本地头像，先上传
                    // Made non-cancelable so it stays up through the whole upload-then-update
                    // chain; every failure branch of the callbacks dismisses it.
                    LittleUtil.showLoadingDialog(this, "保存中");
                    LittleUtil.loadingDialog.setCancelable(false);
                    LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
                    NetRequest.getInstance().reqPostFile(headurl, "image",
                            iNetPostFileCallback);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the cropped bitmap's pixel memory when the screen goes away; nulling the field
        // prevents a second recycle.
        if (head != null) {
            head.recycle();
            head = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1 and 2 both end in cropPhoto, which starts request 3; only request 3 updates
        // the avatar.
        switch (requestCode) {
            case 1:
                // 调用系统图库,从相册选择头像
                if (resultCode == RESULT_OK) {// 如果返回码是可以用的
                    cropPhoto(data.getData());
                }
                break;
            case 2:
                // 调用相机拍照,保存本地选择剪切，返回data为空
                if (resultCode == RESULT_OK) {
                    File temp = new File(AppContext.getInstance()
                            .headerDir + headerName);
                    cropPhoto(Uri.fromFile(temp));// 剪裁图片
                }
                break;
            // resultCode is not checked here, only whether data came back; the bitmap sits in the
            // extras because cropPhoto asks for return-data.
            case 3:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    head = extras.getParcelable("data");
                    if (head != null) {
                        // setPicToView also repoints headurl at the saved file; if storage is not
                        // mounted the image is still shown but headurl keeps its old value.
                        setPicToView(head);// 保存在SD卡中
                        ivHeader.setImageBitmap(head);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 剪裁图片
    public void cropPhoto(Uri uri) {
        // Asks the system crop activity for a 1:1 area scaled to 150 by 150 pixels, returned
        // inline as a bitmap rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 发送裁剪信号
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);// 宽高比例
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private void setPicToView(Bitmap mBitmap) {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage nothing is written and headurl stays unchanged.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream out = null;
        File file = new File(AppContext.getInstance().headerDir);
        if (!file.exists()) {
            // The directory tree is created on first use, since FileOutputStream needs the parent
            // directory to exist.
            file.mkdirs();// 创建文件夹
        }

        try {
            out = new FileOutputStream(AppContext.getInstance().headerDir + headerName);
            // JPEG at quality 100; headurl moves to the local path only after compress has run
            // without an exception.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            headurl = AppContext.getInstance().headerDir + headerName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // flush and close happen in finally so the stream is released whether or not compress
            // succeeded.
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

    private void updateAdapter() {
        // The adapter is built once over the userTypes list itself. Types added later by
        // iNetUserTypeCallback are notified to it, and setAdapter runs on every open.
        if (userTypeAdapter == null) {
            userTypeAdapter = new UserTypeAdapter(this, userTypes);
        }

        lvUserType.setAdapter(userTypeAdapter);

        // The listener is set on each open, replacing any earlier one bound to the ListView of a
        // previous dialog.
        lvUserType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter renders userTypes itself, so a list position is the
                // same index into this list.
                userTypeSelected = userTypes.get(position);
                etStyle.setText(userTypes.get(position)
                        .getName());
                styleAlertDialog.dismiss();
            }
        });
    }

    /**
     * 更新用户信息
     */
    private void sendUpdateUser() {
        // When every field matches the stored copy, no request is sent and only a prompt is shown.
        // A field the stored copy lacks (null) counts as changed unless the new value is null too.
        if (TextUtils.equals(userdataInfo.getNickname(), etNickname.getText().toString()) &&
                TextUtils.equals(userdataInfo.getName(), etRealname.getText().toString()) &&
                TextUtils.equals(userdataInfo.getHeadimgurl(), headurl) &&
                TextUtils.equals(userdataInfo.getUnit(), etUnit.getText().toString()) &&
                TextUtils.equals(userdataInfo.getType(), userTypeSelected.getName()) &&
                TextUtils.equals(userdataInfo.getTypeId(), userTypeSelected.getId()) &&
                TextUtils.equals(userdataInfo.getEmail(), etEmail.getText().toString()) &&
                TextUtils.equals(userdataInfo.getMobile(), etPhone.getText().toString()) &&
                TextUtils.equals(userdataInfo.getSex(), userdataInfo.getSex())) {
            // Reached when nothing differs from the stored copy: no request is made and the
            // loading dialog is not opened here.
            new CommonPromptMessage(UserInfoSetActivity.this, "未修改任何信息").show();
        } else {
            // Coming from the upload callback, the loading dialog is already showing, so it is
            // opened only when absent or hidden, which avoids stacking a second one.
            if (LittleUtil.loadingDialog == null || LittleUtil.loadingDialog != null && !LittleUtil.loadingDialog.isShowing()) {
                LittleUtil.showLoadingDialog(UserInfoSetActivity.this, "保存中");
                LittleUtil.loadingDialog.setCancelable(false);
                LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
            }
            // Sex and openid are passed through unchanged from the stored profile; the other
            // values come from the form, headurl and the selected type's id.
            NetRequest.getInstance().reqPostUpdateUserInfo(userdataInfo.getId(), etNickname.getText().toString(), userdataInfo.getOpenid(), etRealname.getText().toString(), headurl, etUnit.getText().toString(), userTypeSelected.getId(), etEmail.getText().toString(), etPhone.getText().toString(), userdataInfo.getSex(), null, null, null, iCallbackUserInfoSet);
        }
    }

    /**
     * Handles the profile update result; the success path runs on the UI thread through
     * runOnUiThread.
     */
    private INetCallback iCallbackUserInfoSet = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LittleUtil.dismissLoading();
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        // Code 0 means saved. The server's returned profile replaces userdataInfo
                        // and is committed to preferences, so a later save compares against the
                        // new values.
                        case 0:
                            // 保存服务器返回的用户信息
                            userdataInfo = GsonUtils.getInstance().getResponInfo(
                                    responseInfo, new TypeToken<RequestInfoResult<UserDataInfo>>() {
                                    });

                            SharedPreferences.Editor userinfoEditor = userinfo.edit();
                            userinfoEditor.putString("userDataInfo", GsonUtils.getInstance().getGson().toJson(userdataInfo));
                            userinfoEditor.commit();
                            showToast("保存成功");
                            break;
                        default:
                            // Any non-zero code ends the save with this generic message; the
                            // loading dialog has already been dismissed at the top of run.
                            showToast("未知错误，请检查输入内容是否有特殊符号");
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
            LittleUtil.dismissLoading();
            showToast("未知错误，请检查输入内容是否有特殊符号");
        }
    };

    /**
     * Loads member types for the picker; a failed request leaves userTypes empty and shows
     * nothing.
     */
    private INetCallback iNetUserTypeCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestResult reqResult = GsonUtils.getInstance()
                    .getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0:
                            List<UserType> usTypes = GsonUtils.getInstance()
                            .getResponList(responseInfo,
                                    new TypeToken<RequestListResult<List<UserType>>>() {
                                    });

                            // Results are appended; the adapter is notified only if it already
                            // exists, otherwise updateAdapter later builds it over the filled
                            // list.
                            if (LittleUtil.isListVaild(usTypes)) {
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
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }

    };

    /**
     * Handles the avatar upload; a successful upload continues directly into sendUpdateUser while
     * the loading dialog is still open.
     */
    private INetCallback iNetPostFileCallback = new INetCallback() {

        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
            switch (reqResult.getCode()) {
                case 0:
                    List<PostFileUrl> poFileUrls = GsonUtils.getInstance()
                            .getResponList(responseInfo,
                                    new TypeToken<RequestListResult<List<PostFileUrl>>>() {
                                    });
                    if (LittleUtil.isListVaild(poFileUrls)) {
                        // Only the first returned URL is used. It replaces the local path, so the
                        // "http" check in the save handler takes the direct path on the next save.
                        headurl = poFileUrls.get(0).getUrl();
                        sendUpdateUser();
                    } else {
                        // The upload chain stops on each of these branches, so each one dismisses
                        // the loading dialog opened by the save handler.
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
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LittleUtil.dismissLoading();
            showToast("网络错误");
        }
    };

    /**
     * Sets the text and puts the cursor after its last character; for "abc" the selection index is
     * 3.
     */
    @SuppressWarnings("unused")
	private void setSelectionLast(EditText et, String text) {
        et.setText(text);
        et.setSelection(text.length());
    }
}
