/*
 * Lets a user compose a post inside a joined activity, either creating a new one or editing an
 * existing one chosen by the "publish" intent extra. User data comes from JSON in
 * SharedPreferences and the activity comes from an intent extra. Both are read in initData, which
 * also lays out the screen for the mode. In create mode, picked pictures live in a shared album
 * helper keyed by ALBUM_IMAGE_NAME, and onResume moves its checked items into the submit list. A
 * picked video comes back from SelectVideoActivity. On send, media goes through UploadFileManager,
 * whose completeFile callback hands the file URLs to publishContent, which posts everything with
 * NetRequest. Edit mode keeps the existing media fixed and sends reqPostModifyPublish. A
 * successful reply clears the form, shows a timed dialog and rebuilds the screen; in edit mode it
 * then finishes.
 */
package com.mitano.newseye.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.LiveImages;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.bean.PostFileUrl;
import com.mitano.newseye.bean.PublishEntity;
import com.mitano.newseye.bean.PublishResult;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestInfoResult;
import com.mitano.newseye.client.net.RequestListResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.dialog.CommonPromptMessage;
import com.mitano.newseye.dialog.CommonYesOrNoDialog;
import com.mitano.newseye.manager.UploadFileManager;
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
import com.dorlera.common.LocalAlbumImageHelperManager;
import com.dorlera.common.LocalImageHelper;
import com.dorlera.ui.PhotoSelectView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_publish_content)
public class PublishActivity extends PluginBaseActivity {
    @ViewInject(R.id.rl_addphoto)
    private RelativeLayout rlAddphoto;
    @ViewInject(R.id.rl_addvideo)
    private RelativeLayout rlAddvideo;
    @ViewInject(R.id.iv_add)
    private PhotoSelectView ivAdd;//发布图片
    @ViewInject(R.id.iv_addvideo)
    private ImageView ivAddvideo;//发布视频
    @ViewInject(R.id.iv_videodelet)
    private ImageView ivDeletevideo;//删除视频
    @ViewInject(R.id.rl_videopublish)
    private RelativeLayout rlVideoPublish; //发布视频区域
    @ViewInject(R.id.rl_link)
    private RelativeLayout rlLink;//加链接
    @ViewInject(R.id.rl_txtlink)
    private RelativeLayout rlTxtlink;//链接编辑框
    @ViewInject(R.id.rl_published)
    private RelativeLayout rlPublished; //我发布的
    @ViewInject(R.id.rl_link_content)
    private RelativeLayout rlLinkContent; //链接
    @ViewInject(R.id.link_content)
    private TextView tvLink; //链接内容
    @ViewInject(R.id.rl_topic_content)
    private RelativeLayout rlTopic; //话题
    @ViewInject(R.id.topic_content)
    private TextView tvTopic; //话题内容
    @ViewInject(R.id.et_txtlink)
    private EditText txtLink; //文字内容
    @ViewInject(R.id.et_addresslink)
    private EditText addressLink; //地址链接内容
    @ViewInject(R.id.tv_addphoto)
    private TextView tvAddphoto;//添加照片
    @ViewInject(R.id.ll_link)
    private LinearLayout llLink;//url

    @ViewInject(R.id.tv_send)
    private TextView tvSend;//发送
    @ViewInject(R.id.et_publish)
    private EditText etPublish;

    /**
     * In create mode this holds whatever the album helper's getSubmitItems returns, reassigned in
     * onResume, onActivityResult and clearData. In edit mode it is a new list built from the
     * post's images. Send reads its size, so it must be set before the send button is tapped.
     */
    private List<LocalImageHelper.LocalFile> fileList; //相册集合
    /**
     * Paths returned by SelectVideoActivity under "selectVideo". Only index 0 is thumbnailed and
     * uploaded. It is null until a video is picked and is set back to null by clearData.
     */
    private List<String> filesUrl; //视频集合
    private UserDataInfo userdataInfo;
    private SharedPreferences userinfo;
    private SharedPreferences joinActivity;
    private MyJoinActivityEntity activity;
    /**
     * Only set in edit mode, from the "publishEntity" extra; create mode leaves it null, and the
     * send and topic code check for that.
     */
    private PublishEntity publishBean; //编辑传输的动态
    private String activityid; //参与的活动id
    /**
     * Replaced in edit mode by the post's images and may become null; a valid list there makes the
     * post type "image".
     */
    private List<LiveImages> listImage = new ArrayList<>();
    /**
     * Only assigned in edit mode from the post's video URL; a non-empty value takes precedence
     * over images when choosing the post type.
     */
    private String video; //视频
    /**
     * Thumbnail built from the picked video file; it is recycled in onDestroy.
     */
    private Bitmap myBitmap; //视频缩略图
    private String publishID; //编辑发布动态的id
    private String content; //编辑时，传过来的动态内容
    /**
     * Everything in the post text from the first occurrence of this marker onward is cut before
     * sending, e.g. "hello[piclink]abc" is sent as "hello".
     */
    private final String piclink = "[piclink]"; //文字链接标记
    /**
     * The committed link text and address; these are sent, not the raw edit boxes. They are set
     * only by a validated tap on tv_trueLink or by edit-mode prefill, and cleared to null by
     * clearData.
     */
    private String txtLinkS; //最终的文字链接
    private String addressLinkS;  //最终的文字链接地址
    /**
     * Topic name returned by PublishTopicActivity or taken from the edited post; a result of "无"
     * is stored as an empty string.
     */
    private String talkName;
    /**
     * Sent with each create request and renewed when a create reply or failure arrives, so
     * repeated sends before any reply carry the same value and the next post after a reply gets a
     * new one.
     */
    private String token = System.currentTimeMillis() + "";

    public static final String ALBUM_IMAGE_NAME = "distribute";
    /**
     * Values of the "publish" extra; any other value gets the create layout through the default
     * branch in initData.
     */
    public static final int PUBLISH_CREATE = 0; //创建
    public static final int PUBLISH_MODIFY = 1; //修改
    private int publishType;
    /**
     * Tracks whether the link editor is open so a tap on rl_link can toggle it; onResume resyncs
     * it from the view.
     */
    private boolean txtLinkShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must run before initData because initData reads and configures the injected
        // views.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initData();
    }




    /**
     * Loads user data and the "activity" extra, then lays out the screen for the mode; it also
     * runs again after a successful send to rebuild the form. The "activity" extra is required,
     * since getArticleId is called on it without a check.
     */
    private void initData() {
        Intent intent = getIntent();
        userinfo = getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
        String userdata = userinfo.getString("userDataInfo", "");
        userdataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
        }.getType());
        joinActivity = getSharedPreferences("activity", Context.MODE_PRIVATE);
        activity = (MyJoinActivityEntity) getIntent().getSerializableExtra("activity");
        publishType = intent.getIntExtra("publish", PUBLISH_CREATE);
        activityid = activity.getArticleId();
        ivAdd.setType(ALBUM_IMAGE_NAME);

        switch (publishType) {
            case PUBLISH_CREATE:
            // Falls through together with create, so unknown mode values also get the create
            // layout: topic and link rows hidden, photo area shown, video preview hidden.
            default:
                rlTopic.setVisibility(View.GONE);
                rlLinkContent.setVisibility(View.GONE);
                rlTxtlink.setBackgroundResource(R.drawable.box);
                // Create mode allows up to 9 pictures with per-picture delete enabled.
                ivAdd.setMaxSize(9);
                ivAdd.setIsShowDeletePicture(true);
                // When the picker reports it was cleared, the "add photo" hint is shown only if
                // fileList is now empty.
                ivAdd.setClearAllListener(new PhotoSelectView.ClearAllListener() {
                    @Override
                    public void clearAll() {
                        if (fileList.size() == 0)
                            tvAddphoto.setVisibility(View.VISIBLE);
                        else
                            tvAddphoto.setVisibility(View.GONE);
                    }
                });
                rlAddphoto.setVisibility(View.VISIBLE);
                rlAddvideo.setVisibility(View.GONE);
                break;
            case PUBLISH_MODIFY:
                // Edit mode needs the "publishEntity" extra; its id, text, topic, link and media
                // prefill the form.
                publishBean = (PublishEntity) intent.getSerializableExtra("publishEntity");
                publishID = publishBean.getId();
                content = publishBean.getContent();
                if (StringUtils.isEmpty(content))
                    etPublish.setText("");
                else
                    etPublish.setText(content);
                // The topic row is shown only for a non-null, non-empty topic; otherwise talkName
                // stays unset.
                if (publishBean.getTalkName() != null && !"".equals(publishBean.getTalkName())) {
                    rlTopic.setVisibility(View.VISIBLE);
                    tvTopic.setText(publishBean.getTalkName());
                    talkName = publishBean.getTalkName();
                } else
                    rlTopic.setVisibility(View.GONE);
                // The link row is shown only when both title and URL are non-empty. The committed
                // link values are copied from the edit boxes so that a save without touching the
                // link still sends them.
                if (publishBean.getArticleTitle() != null && !"".equals(publishBean.getArticleTitle())
                        && publishBean.getArticleUrl() != null && !"".equals(publishBean.getArticleUrl())) {
                    txtLink.setText(publishBean.getArticleTitle());
                    addressLink.setText(publishBean.getArticleUrl());
                    txtLinkS = txtLink.getText().toString();
                    addressLinkS = addressLink.getText().toString();
                    rlLinkContent.setVisibility(View.VISIBLE);
                    tvLink.setText(publishBean.getArticleTitle());
                    rlLinkContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This listener opens the URL captured from the post, not later edits
                            // to the address box.
                            Uri uri = Uri.parse(publishBean.getArticleUrl());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    });
                } else
                    rlLinkContent.setVisibility(View.GONE);

                // Existing media is read-only when editing: video delete is hidden, the picker
                // limit equals the current image count (3 images give a limit of 3, none gives 0)
                // and per-picture delete is off.
                ivDeletevideo.setVisibility(View.GONE);
                video = publishBean.getVideoUrl();
                listImage = publishBean.getImages();
                tvAddphoto.setVisibility(View.GONE);
                ivAdd.setMaxSize(listImage == null ? 0 : listImage.size());
                ivAdd.setIsShowDeletePicture(false);
                rlPublished.setVisibility(View.GONE);
                rlVideoPublish.setVisibility(View.GONE);
                rlTxtlink.setBackgroundResource(R.drawable.rectangle);
                tvSend.setText("保存");
                // Media display precedence is video, then images, then neither; only one of the
                // photo and video areas is made visible.
                if (!StringUtils.isEmpty(video)) {
                    rlAddphoto.setVisibility(View.GONE);
                    rlAddvideo.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(video, ivAddvideo);
                } else if (LittleUtil.isListVaild(listImage)) {
                    ivAdd.setVisibility(View.VISIBLE);
                    rlAddvideo.setVisibility(View.GONE);
                    rlAddphoto.setVisibility(View.VISIBLE);
                    // The server images are turned into LocalFiles (source URL, small URL, image
                    // URL) and installed as the helper's submit items. Checked items are emptied
                    // so nothing pending is merged in later.
                    LocalAlbumImageHelperManager.getInstance().createIfNotExsitAndGetHelper(ALBUM_IMAGE_NAME);
                    fileList = new ArrayList<>();
                    for (LiveImages _liImages : listImage) {
                        LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                        localFile.setImage_url(_liImages.getSourceUrl());
                        localFile.setImage_url_10(_liImages.getSmallImageUrl());
                        localFile.setImage_url_20(_liImages.getImageUrl());
                        fileList.add(localFile);
                    }
                    LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setSubmitItems(fileList);
                    ivAdd.setData(fileList, false);
                    LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setCheckedItems(new ArrayList<LocalImageHelper.LocalFile>());
                } else {
                    rlAddphoto.setVisibility(View.GONE);
                    rlAddvideo.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * xUtils routes clicks on all listed view ids to this single dispatcher, which branches on the
     * view id.
     */
    @OnClick({
            R.id.tv_cancel,//取消
            R.id.tv_send,//发送
            R.id.iv_videodelet,//删除视频
            R.id.rl_videopublish,//发布视频
            R.id.rl_link,//链接
            R.id.rl_topic,//插入话题
            R.id.tv_trueLink,//确定链接
            R.id.rl_published,//编辑动态的数量条目
            R.id.iv_addvideo
    })
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel://取消
                closePublish();
                break;
            case R.id.tv_send://发送
                // Create mode picks one path in this order: a picked video uploads only its first
                // path; otherwise pictures upload every original URI; otherwise a committed link
                // or non-empty text posts as "text" with no files. With text plus 2 photos, the
                // photos are uploaded and the text goes out later in publishContent.
                switch (publishType) {
                    case PUBLISH_CREATE:
                        if (filesUrl != null && filesUrl.size() > 0) {
                            List<String> url = new ArrayList<>();
                            url.add(filesUrl.get(0));
                            UploadFileManager.getInstance().upload("video", url, null, completeFile);
                        } else if (fileList.size() != 0) {
                            List<String> paths = new ArrayList<>();
                            for (int i = 0; i < fileList.size(); i++) {
                                paths.add(fileList.get(i).getOriginalUri());
                            }
                            UploadFileManager.getInstance().upload("image", paths, null, completeFile);
                        } else if (!StringUtils.isEmpty(addressLinkS) && !StringUtils.isEmpty(txtLinkS)) {
                            publishContent("text", null);
                        } else if (etPublish.getText().toString() != null && !StringUtils.isEmpty(etPublish.getText().toString())) {
                            publishContent("text", null);
                        } else {
                            showToast("发送内容不能为空");
                        }
                        break;
                    case PUBLISH_MODIFY:
                        // Edit mode strips the marker from the text and writes text and raw link
                        // boxes into publishBean. The request itself uses the committed link
                        // values and the local text.
                        String _content = etPublish.getText().toString();
                        if (_content.contains(piclink)) {
                            int _linkIndex = _content.indexOf(piclink);
                            _content = _content.substring(0, _linkIndex);
                        }
                        if (publishBean != null) {
                            publishBean.setContent(_content);
                            publishBean.setArticleTitle(txtLink.getText().toString());
                            publishBean.setArticleUrl(addressLink.getText().toString());
                        }
                        // The post type follows the same precedence as the layout: existing video,
                        // then images, then a committed link or non-empty text as "text". With
                        // none of these, the code shows a toast and sends nothing.
                        String type = "";
                        if (!StringUtils.isEmpty(video)) {
                            //不为空代表有视频
                            type = "video";
                        } else if (LittleUtil.isListVaild(listImage)) {
                            //非空代表是图片
                            type = "image";
                        } else if (!StringUtils.isEmpty(addressLinkS) && !StringUtils.isEmpty(txtLinkS)) {
                            type = "text";
                            if (_content.contains(piclink)) {
                                int _linkIndex = _content.indexOf(piclink);
                                _content = _content.substring(0, _linkIndex);
                            }
                        } else if (!StringUtils.isEmpty(_content))
                        {
                            type = "text";
                            if (_content.contains(piclink)) {
                                int _linkIndex = _content.indexOf(piclink);
                                _content = _content.substring(0, _linkIndex);
                            }
                        } else {
                            showToast("发送内容不能为空");
                            // Leaves the inner switch, so no loading dialog is shown and no
                            // request is sent.
                            break;
                        }


                        // The loading dialog cannot be dismissed by the user; only the modify
                        // callback dismisses it.
                        LittleUtil.showLoadingDialog(this, "发布中");
                        LittleUtil.loadingDialog.setCancelable(false);
                        LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
                        NetRequest.getInstance().reqPostModifyPublish(publishID, activityid, userdataInfo.getId(), type, video, addressLinkS, txtLinkS, null, talkName, _content, iNetModifyPublishCallback);
                        break;

                    default:
                        break;
                }
                break;
            // Drops the picked video and resets its preview. It also empties the picture selection
            // and switches back to the photo area, so a post carries either pictures or a video.
            case R.id.iv_videodelet://删除视频
                filesUrl.clear();
                ivAddvideo.setImageResource(R.drawable.add_photo_btn);
                rlAddvideo.setVisibility(View.GONE);
                if (fileList != null)
                    fileList.clear();
                ivDeletevideo.setVisibility(View.GONE);
                rlAddphoto.setVisibility(View.VISIBLE);
                break;
            // Request code 0 is handled in onActivityResult as a video pick.
            case R.id.rl_videopublish://发布视频
                Intent intent = new Intent(this, SelectVideoActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_link://点击
                // The link editor and the "my posts" row are mutually exclusive; each tap swaps
                // which one is visible.
                if (txtLinkShown) {
                    rlTxtlink.setVisibility(View.GONE);
                    rlPublished.setVisibility(View.VISIBLE);
                    txtLinkShown = false;
                } else {
                    rlTxtlink.setVisibility(View.VISIBLE);
                    rlPublished.setVisibility(View.GONE);
                    txtLinkShown = true;
                }
                break;
            case R.id.rl_topic:
                // Request code 1 is handled as a topic pick; the current topic, activity id and
                // user id are passed so the picker can start from them.
                Intent intentTopic = new Intent(this, PublishTopicActivity.class);
                intentTopic.putExtra("topicContent", talkName);
                intentTopic.putExtra("activityId", activityid);
                intentTopic.putExtra("userId", userdataInfo.getId());
                startActivityForResult(intentTopic, 1);
                break;
            case R.id.tv_trueLink://确定链接
                // Checks in order: address empty, then text empty, then URL format. Only when all
                // pass are txtLinkS and addressLinkS updated. For example, address "abc" with text
                // "x" shows the format prompt and keeps the old committed link.
                int addressLinklength = addressLink.getText().toString().length();
                int txtLinklength = txtLink.getText().toString().length();
                if (addressLinklength == 0) {
                    new CommonPromptMessage(this, "输入的地址链接").show();
                } else if (txtLinklength == 0) {
                    new CommonPromptMessage(this, "输入的文字链接").show();
                } else {
                    if (StringUtils.isUrl(addressLink.getText().toString())) {
                        rlLinkContent.setVisibility(View.VISIBLE);
                        tvLink.setText(txtLink.getText().toString());
                        // Unlike the edit-mode listener, this one reads the address box at click
                        // time, so it follows later edits to that box.
                        rlLinkContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(addressLink.getText().toString());
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        });
                        // Committing the link closes the editor and brings back the "my posts"
                        // row, keeping txtLinkShown in step.
                        txtLinkS = txtLink.getText().toString();
                        addressLinkS = addressLink.getText().toString();
                        rlTxtlink.setVisibility(View.GONE);
                        rlPublished.setVisibility(View.VISIBLE);
                        txtLinkShown = false;
                    } else {
                        new CommonPromptMessage(this, "输入的地址链接格式不正确").show();
                    }
                }
                break;
            case R.id.rl_published://编辑动态 我发布的
                // Opens the user's own posts for the same activity; this row is hidden in edit
                // mode.
                Intent intentPublished = new Intent(this, MinePublishActivity.class);
                intentPublished.putExtra("activity", activity);
                startActivity(intentPublished);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The link toggle follows the editor's visibility, so the next tap on rl_link toggles it.
        txtLinkShown = rlTxtlink.getVisibility() == View.VISIBLE;
        // In create mode, pictures checked in the album are appended to the submit list, fileList
        // is rebound and the hint toggled. Checked items are then emptied so the next resume does
        // not add them twice. For example, 2 submitted plus 1 checked gives 3 shown and 0 checked.
        switch (publishType) {
            case PUBLISH_CREATE:
                LocalAlbumImageHelperManager.getInstance().createIfNotExsitAndGetHelper(ALBUM_IMAGE_NAME);
                LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getSubmitItems().addAll(LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getCheckedItems());
                fileList = LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getSubmitItems();
                ivAdd.setData(fileList);
                if (fileList.size() == 0)
                    tvAddphoto.setVisibility(View.VISIBLE);
                else
                    tvAddphoto.setVisibility(View.GONE);
                LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setCheckedItems(new ArrayList<LocalImageHelper.LocalFile>());
                break;
            case PUBLISH_MODIFY:
                // Edit mode keeps the media set up in initData and does nothing more here.
                if (listImage == null)
                    return;
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared album key stops picks made here from appearing on the next screen
        // that uses it.
        LocalAlbumImageHelperManager.getInstance().clear(ALBUM_IMAGE_NAME);
        if (myBitmap != null) {
            myBitmap.recycle();
            myBitmap = null;
        }
    }

    /**
     * 上传图片数据
     */
    private void upLoadImagesAndData() {
        List<LocalImageHelper.LocalFile> localFiles = LocalAlbumImageHelperManager.getInstance().
                createIfNotExsitAndGetHelper(ALBUM_IMAGE_NAME).getSubmitItems();
        LittleUtil.showLoadingDialog(PublishActivity.this, "发布中");
        LittleUtil.loadingDialog.setCancelable(false);
        LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
        List<String> picture = new ArrayList<>();
        for (int i = 0; i < localFiles.size(); i++) {
            picture.add(i, localFiles.get(i).getOriginalUri());
        }
        if (picture != null && picture.size() > 0)
            NetRequest.getInstance().reqPostFiles(picture, "image", iCallbackImage);
    }

    /**
     * 上传图片
     */
    private void upLoadImageAndData() {
        List<LocalImageHelper.LocalFile> localFiles = LocalAlbumImageHelperManager.getInstance().
                createIfNotExsitAndGetHelper(ALBUM_IMAGE_NAME).getSubmitItems();
        LittleUtil.showLoadingDialog(PublishActivity.this, "发布中");
        LittleUtil.loadingDialog.setCancelable(false);
        LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
        List<String> picture = new ArrayList<>();
        for (int i = 0; i < localFiles.size(); i++) {
            picture.add(i, localFiles.get(i).getOriginalUri());
        }
        if (picture != null && picture.size() > 0)
            NetRequest.getInstance().reqPostFile(picture.get(0), "image", iCallbackImage);
    }

    /**
     * 上传视频
     */
    private void upLoadVideoAndData() {
        LittleUtil.showLoadingDialog(PublishActivity.this, "发布中");
        LittleUtil.loadingDialog.setCancelable(false);
        LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
        NetRequest.getInstance().reqPostFile(filesUrl.get(0), "video", iCallbackVideo);
    }

    /**
     * 提交内容打包
     *
     * @param type
     * @param postFileUrls
     */
    private void publishContent(String type, List<PostFileUrl> postFileUrls) {
        if (activity != null && activity.getArticleId() != null
                && userdataInfo.getId() != null && type != null) {
            //取出文本内容
            String _content = etPublish.getText().toString();
            if (_content.contains(piclink)) {
                int _linkIndex = _content.indexOf(piclink);
                _content = _content.substring(0, _linkIndex);
            }
            String fileUrls = null;
            if (postFileUrls != null) {
                fileUrls = GsonUtils.getInstance().getGson().toJson(postFileUrls);
            }
            // Shows the loading dialog only when none is showing, so a dialog already up from an
            // earlier step is not stacked.
            if (LittleUtil.loadingDialog == null || (LittleUtil.loadingDialog != null && !LittleUtil.loadingDialog.isShowing())) {
                LittleUtil.showLoadingDialog(PublishActivity.this, "发布中");
                LittleUtil.loadingDialog.setCancelable(false);
                LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
            }
            NetRequest.getInstance().reqPostPublish(activity.getArticleId(), userdataInfo.getId(),
                    type, fileUrls, addressLinkS, txtLinkS, null, talkName, _content,
                    token, iCallbackPublish);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles both child screens by request code and acts only when result data is present;
        // resultCode is not checked.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    filesUrl = data.getStringArrayListExtra("selectVideo");
                    if (filesUrl != null && filesUrl.size() > 0) {
                        // A thumbnail is made only if the first path exists as a file; otherwise a
                        // placeholder icon is shown.
                        File mediaFile = new File(filesUrl.get(0));
                        if (mediaFile.exists()) {
                            myBitmap = ThumbnailUtils.createVideoThumbnail(filesUrl.get(0), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                            ivAddvideo.setImageBitmap(myBitmap);
                        } else
                            ivAddvideo.setImageResource(R.drawable.icon_load_small);
                        // Picking a video resets the album helper, rebinding an emptied picture
                        // selection, and swaps the photo area for the video preview with its
                        // delete button. This keeps pictures and video from being sent together.
                        LocalAlbumImageHelperManager.getInstance().clear(ALBUM_IMAGE_NAME);
                        LocalAlbumImageHelperManager.getInstance().createIfNotExsitAndGetHelper(ALBUM_IMAGE_NAME);
                        LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getSubmitItems().addAll(LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getCheckedItems());
                        fileList = LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getSubmitItems();
                        ivAdd.setData(fileList);
                        if (fileList.size() == 0)
                            tvAddphoto.setVisibility(View.VISIBLE);
                        else
                            tvAddphoto.setVisibility(View.GONE);
                        ivDeletevideo.setVisibility(View.VISIBLE);
                        rlAddphoto.setVisibility(View.GONE);
                        rlAddvideo.setVisibility(View.VISIBLE);
                        LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setCheckedItems(new ArrayList<LocalImageHelper.LocalFile>());
                    }
                }
                break;
            case 1:
                if (data != null) {
                    // A null topic or "无" hides the topic row and stores "" so no stale topic is
                    // sent. The value is also mirrored into publishBean when editing.
                    talkName = data.getStringExtra("topicContent");
                    if (talkName != null && !talkName.equals("无")) {
                        rlTopic.setVisibility(View.VISIBLE);
                    } else {
                        rlTopic.setVisibility(View.GONE);
                        talkName = "";
                    }
                    if (publishBean != null)
                        publishBean.setTalkName(talkName);
                    tvTopic.setText(talkName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * UploadFileManager reports the uploaded file URLs and type here, and they go straight into
     * publishContent to finish the post.
     */
    private UploadFileManager.CompleteFile completeFile = new UploadFileManager.CompleteFile() {

        @Override
        public void sucess(List<PostFileUrl> postFileUrls, String type) {
            publishContent(type, postFileUrls);
        }
    };
    private INetCallback iCallbackImage = new INetCallback() {

        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0: //成功
                            List<PostFileUrl> _poFileUrls = GsonUtils.getInstance()
                                    .<List<PostFileUrl>>getResponList(responseInfo,
                                            new TypeToken<RequestListResult<List<PostFileUrl>>>() {
                                            });
                            if (LittleUtil.isListVaild(_poFileUrls)) {
                                publishContent("image", _poFileUrls);
                            } else {
                                LittleUtil.dismissLoading();
                                showToast("上传图片错误");
                            }
                            break;
                        case 1://没有更多数据
                            LittleUtil.dismissLoading();
                            showToast("无数据");
                            break;
                        case 500://服务器内部错误
                            LittleUtil.dismissLoading();
                            showToast("服务器内部错误");
                            break;
                        default://其他
                            LittleUtil.dismissLoading();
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
            LittleUtil.dismissLoading();
            showToast("网络错误");
        }
    };

    /**
     * 发布视频回调
     */
    private INetCallback iCallbackVideo = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0: //成功
                            List<PostFileUrl> _poFileUrls = GsonUtils.getInstance()
                                    .<List<PostFileUrl>>getResponList(responseInfo,
                                            new TypeToken<RequestListResult<List<PostFileUrl>>>() {
                                            });
                            if (LittleUtil.isListVaild(_poFileUrls)) {
                                publishContent("video", _poFileUrls);
                            } else {
                                LittleUtil.dismissLoading();
                                showToast("上传视频错误");
                            }
                            break;
                        case 1://没有更多数据
                            LittleUtil.dismissLoading();
                            showToast("无数据");
                            break;
                        case 500://服务器内部错误
                            LittleUtil.dismissLoading();
                            showToast("服务器内部错误");
                            break;
                        default://其他
                            LittleUtil.dismissLoading();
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
            LittleUtil.dismissLoading();
            showToast("网络错误");
        }
    };
    /**
     * 提交发布内容回调
     */
    private INetCallback iCallbackPublish = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    token = System.currentTimeMillis() + "";
                    LittleUtil.dismissLoading();
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        // Code 0 with a parsed result records the joined activity, clears the form
                        // and shows the success dialog for 1000 ms. It then resets the video icons
                        // and rebuilds the screen with initData. A null result, code 1, code 500
                        // or any other code only shows a toast.
                        case 0: //成功
                            PublishResult _publishResult = GsonUtils.getInstance().<PublishResult>getResponInfo(
                                    responseInfo, new TypeToken<RequestInfoResult<PublishResult>>() {
                                    });
                            if (_publishResult != null) {
                                saveJoinActivity();
                                clearData();
                                final AlertDialog successDialog = new AlertDialog.Builder(PublishActivity.this).create();
                                successDialog.show();
                                successDialog.setCancelable(false);
                                successDialog.getWindow().setContentView(R.layout.publish_success_dialog);
                                delay_operation(successDialog, 1000);
                                ivAddvideo.setImageResource(R.drawable.add_photo_btn);
                                ivDeletevideo.setVisibility(View.GONE);
                                initData();
                            } else {
                                showToast("提交错误");
                            }
                            break;
                        case 1://没有更多数据
                            showToast("无数据");
                            break;
                        case 500://服务器内部错误
                            showToast("服务器内部错误");
                            break;
                        default://其他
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
            // A failed request also renews the token, so the next attempt carries a new one.
            token = System.currentTimeMillis() + "";
            LittleUtil.dismissLoading();
            showToast("网络错误");
        }
    };
    /**
     * 修改发布动态回调
     */
    private INetCallback iNetModifyPublishCallback = new INetCallback() {
        // Same reply handling as create, but without a token or joined-activity record. It also
        // hides the topic and link rows; delay_operation then finishes the screen, since the mode
        // is edit.
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LittleUtil.dismissLoading();
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0: //成功
                            PublishResult _publishResult = GsonUtils.getInstance().<PublishResult>getResponInfo(
                                    responseInfo, new TypeToken<RequestInfoResult<PublishResult>>() {
                                    });
                            if (_publishResult != null) {
                                clearData();
                                final AlertDialog successDialog = new AlertDialog.Builder(PublishActivity.this).create();
                                successDialog.show();
                                successDialog.setCancelable(false);
                                successDialog.getWindow().setContentView(R.layout.publish_modify__success_dialog);
                                delay_operation(successDialog, 1000);
                                ivAddvideo.setImageResource(R.drawable.add_photo_btn);
                                ivDeletevideo.setVisibility(View.GONE);
                                rlTopic.setVisibility(View.GONE);
                                rlLinkContent.setVisibility(View.GONE);
                                initData();
                            } else {
                                showToast("提交错误");
                            }
                            break;
                        case 1://没有更多数据
                            showToast("无数据");
                            break;
                        case 500://服务器内部错误
                            showToast("服务器内部错误");
                            break;
                        default://其他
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
            // The network failure path only dismisses the loading dialog and shows a toast; the
            // form keeps its content.
            LittleUtil.dismissLoading();
            showToast("网络错误");
        }
    };


    /**
     * 延时关闭弹窗
     *
     * @param alertDialog
     * @param time
     */
    private void delay_operation(final AlertDialog alertDialog, long time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
                switch (publishType) {
                    case PUBLISH_MODIFY:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }, time);
    }

    /**
     * Keeps a per-user JSON list of joined activities under "joinlist" plus the user id,
     * defaulting to an empty array. It also records the last activity id and the time of this
     * post. commit writes synchronously before the success dialog is shown.
     */
    private void saveJoinActivity() {
        SharedPreferences.Editor joinActivityEditor = joinActivity.edit();
        String strMessage = joinActivity.getString("joinlist" + userdataInfo.getId(), "[]");
        List<MyJoinActivityEntity> activityList = GsonUtils.getInstance().getGson().
                <List<MyJoinActivityEntity>>fromJson(
                        strMessage, new TypeToken<List<MyJoinActivityEntity>>() {
                        }.getType());
        // count tallies entries whose id differs from the current activity, while a matching entry
        // gets its title, banner, share URL and size refreshed. If every entry differs, the
        // activity is appended. For example, 3 entries with one match gives count 2, not 3, so
        // nothing is appended.
        int count = 0;
        for (int i = 0; i < activityList.size(); i++) {
            if (!activity.getArticleId().equals(activityList.get(i).getArticleId()))
                count++;
            else {
                activityList.get(i).setTitle(activity.getTitle());
                activityList.get(i).setBanner(activity.getBanner());
                activityList.get(i).setShareUrl(activity.getShareUrl());
                activityList.get(i).setWidth(activity.getWidth());
                activityList.get(i).setHeight(activity.getHeight());
            }
        }
        if (count == activityList.size()) //列表中没有该活动
            activityList.add(activity);
        joinActivityEditor.putString("joinlist" + userdataInfo.getId()
                , GsonUtils.getInstance().getGson().toJson(activityList));
        joinActivityEditor.putString("lastActivityId" + userdataInfo.getId(), activity.getArticleId());
        joinActivityEditor.putLong("lastActivityTime" + userdataInfo.getId(), System.currentTimeMillis());
        joinActivityEditor.commit();
    }


    /**
     * Resets the form after a successful send: the album helper is rebuilt empty, the video path
     * is dropped and the text, link, topic and editor state are cleared. The video preview set
     * here is replaced right after by both callbacks.
     */
    private void clearData() {
        //清除相册数据
        LocalAlbumImageHelperManager.getInstance().clear(ALBUM_IMAGE_NAME);
        LocalAlbumImageHelperManager.getInstance().createIfNotExsitAndGetHelper(ALBUM_IMAGE_NAME);
        LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getSubmitItems().addAll(LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getCheckedItems());
        fileList = LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().getSubmitItems();
        ivAdd.setData(fileList);
        if (fileList.size() == 0)
            tvAddphoto.setVisibility(View.VISIBLE);
        else
            tvAddphoto.setVisibility(View.GONE);
        LocalAlbumImageHelperManager.getInstance().getCunrrentTypeHelper().setCheckedItems(new ArrayList<LocalImageHelper.LocalFile>());
        //清除视频数据
        if (filesUrl != null) {
            filesUrl.clear();
            filesUrl = null;
        }
        ivAddvideo.setImageResource(R.drawable.img_add);
        //清除所有数据
        etPublish.setText("");//全局
        addressLink.setText("");//链接
        txtLink.setText("");//链接
        addressLinkS = null;
        txtLinkS = null;
        talkName = null;
        txtLinkShown = false;
        rlTxtlink.setVisibility(View.GONE);
        rlPublished.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        closePublish();
    }

    /**
     * Asks for confirmation with a title chosen by mode (empty for unknown modes). Confirm
     * finishes the screen and cancel only dismisses the dialog, so input is kept.
     */
    private void closePublish() {
        String title = "";
        switch (publishType) {
            case PUBLISH_CREATE:
                title = "确定要取消发布？";
                break;
            case PUBLISH_MODIFY:
                title = "确定要取消修改？";
                break;
            default:
                break;
        }
        final CommonYesOrNoDialog alertDialog = new CommonYesOrNoDialog(this, "提示",
                title, "确定", "取消");
        alertDialog.setCancelable(true);
        alertDialog.setCallback(new CommonYesOrNoDialog.DialogCallback() {
            @Override
            public void doConfirm() {
                alertDialog.dismiss();
                finish();
            }

            @Override
            public void doCancel() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
