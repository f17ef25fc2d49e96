/*
 * Shows each of the user's published posts as a list row. A row has a formatted text with an
 * optional topic prefix and a tappable article link, a relative time, and either a video
 * thumbnail, one sized image or a grid of images. Tapping opens the video player, a full-screen
 * image viewer, or the publish screen in modify mode. A delete goes through a confirmation dialog
 * and then a network request. The shared iNetCallback removes the row stored in deletePosition
 * when the reply has code 0, and calls clearData once the list is empty.
 */
package com.mitano.newseye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.activity.MinePublishActivity;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.mitano.newseye.activity.PublishActivity;
import com.mitano.newseye.activity.VideoPlayActivity;
import com.mitano.newseye.bean.LiveImages;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.bean.PublishEntity;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.dialog.CommonYesOrNoDialog;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.LittleUtil;
import com.mitano.newseye.util.NoUnderlineSpan;
import com.mitano.newseye.util.StringUtils;
import com.mitano.newseye.view.AdaptGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.dorlera.common.LocalImageHelper;
import com.dorlera.ui.LocalAlbumSubmitBigPic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.util.Validator;

public class PublishsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PublishEntity> mData;
    private MyJoinActivityEntity activity;
    /**
     * Called only from the delete callback, and only when a successful delete has left the list
     * empty.
     */
    private MinePublishActivity.ClearData clearData;

    /**
     * The list reference is stored, not copied, so removals after a delete also change the
     * caller's list. The delete callback casts the context to Activity, so an Activity must be
     * passed.
     */
    public PublishsAdapter(Context context, List<PublishEntity> list,
                           MyJoinActivityEntity activity, MinePublishActivity.ClearData clearData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = list;
        this.activity = activity;
        this.clearData = clearData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Joins the topic, the content and the article title into one string, in that order. When an
     * article title and URL are both valid, a marker string goes just before the title so that
     * spans can be placed on it. The drawable is loaded and sized on every call, even when no
     * marker is added.
     */
    private SpannableString getContent(PublishEntity publishEntity) {
        String link = "[:emoji]link";
        String content = "";
        if (Validator.isStringValid(publishEntity.getTalkName())) {
            content += "# " + publishEntity.getTalkName() + " #";
        }
        if (Validator.isStringValid(publishEntity.getContent())) {
            content += publishEntity.getContent();
        }
        if (Validator.isStringValid(publishEntity.getArticleTitle()) && Validator.isStringValid(publishEntity.getArticleUrl())) {
            content += link + publishEntity.getArticleTitle();
        }

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.link);
        drawable.setBounds(0, 0, LittleUtil.dip2px(mContext, 22), LittleUtil.dip2px(mContext, 22));// 设置表情图片的显示大小

        SpannableString spannable = new SpannableString(content);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

        // Spans are applied only when the marker text is present, which the shown code produces
        // only when an article title and URL were appended.
        if (content.contains(link)) {
            // The marker and title are the last text appended, so the span start is counted back
            // from the end. For example, with topic "A", content "hi" and title "T", content is "#
            // A #hi[:emoji]linkT" (length 20). That gives start = 20 - 12 - 1 = 7, and the image
            // span covers 7 to 19.
            int start = content.length() - link.length() - publishEntity.getArticleTitle().length();
            int end = content.length();

            // The image span covers only the marker, so the marker text is drawn as the link icon.
            // The URL, color and no-underline spans cover the icon and the title together, so both
            // can be tapped.
            spannable.setSpan(span, start, start + link.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            URLSpan urlSpan = new URLSpan(publishEntity.getArticleUrl());
            spannable.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.link_color));
            spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
            spannable.setSpan(noUnderlineSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflated with a null parent. The ViewHolder constructor already finds the grid, attaches
        // its adapter and sets itself as the tag, and the setTag below does the same again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mypublish_picture, null);
            viewHolder = new ViewHolder(convertView);

            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.gv_pictures = (AdaptGridView) convertView.findViewById(R.id.pictures);
            viewHolder.iv_bigpicture = (ImageView) convertView.findViewById(R.id.picture);
            viewHolder.rl_video = (RelativeLayout) convertView.findViewById(R.id.video);
            viewHolder.iv_videopicture = (ImageView) convertView.findViewById(R.id.mpicture);
            viewHolder.rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            viewHolder.rl_change = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.rl_topic = (RelativeLayout) convertView.findViewById(R.id.rl_topic_content);
            viewHolder.tv_topic = (TextView) convertView.findViewById(R.id.topic_content);
            viewHolder.rl_link = (RelativeLayout) convertView.findViewById(R.id.rl_link_content);
            viewHolder.tv_link = (TextView) convertView.findViewById(R.id.link_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            final PublishEntity publishEntity = mData.get(position);
            // Rows are recycled, so these views are hidden first and shown again only when this
            // entity has text.
            viewHolder.rl_link.setVisibility(View.GONE);
            viewHolder.rl_topic.setVisibility(View.GONE);
            viewHolder.tv_title.setVisibility(View.GONE);
            // Matches the pieces getContent appends, so the title is shown only when getContent
            // would produce some text.
            if (Validator.isStringValid(publishEntity.getContent()) || Validator.isStringValid(publishEntity.getTalkName())
                    || (Validator.isStringValid(publishEntity.getArticleTitle()) && Validator.isStringValid(publishEntity.getArticleUrl()))) {
                viewHolder.tv_title.setVisibility(View.VISIBLE);
                viewHolder.tv_title.setText(getContent(publishEntity));
                // A URLSpan reacts to taps only when the TextView has a LinkMovementMethod.
                viewHolder.tv_title.setMovementMethod(LinkMovementMethod.getInstance());
            }

            viewHolder.tv_time.setText(StringUtils.friendly_time_other(publishEntity.getPubTime()));
            // Video wins over images. A null video URL throws here, and the catch below then logs
            // it, leaving the row only partly bound.
            if (!publishEntity.getVideoUrl().isEmpty()) {
                viewHolder.rl_video.setVisibility(View.VISIBLE);
                viewHolder.gv_pictures.setVisibility(View.GONE);
                viewHolder.iv_bigpicture.setVisibility(View.GONE);
                // The tag keeps the URL last bound to this recycled view. When the URL changes, a
                // placeholder replaces the previous row's picture while the new one loads. On a
                // first bind the tag is null, so no placeholder is set.
                if (viewHolder.iv_videopicture.getTag() != null && !viewHolder.iv_videopicture.getTag().equals(publishEntity.getVideoUrl()))
                    viewHolder.iv_videopicture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_load_small));
                viewHolder.iv_videopicture.setTag(publishEntity.getVideoUrl());
                // The video URL itself is handed to the image loader as the thumbnail source.
                ImageLoader.getInstance().displayImage(publishEntity.getVideoUrl(), viewHolder.iv_videopicture);
                viewHolder.rl_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 获取视频文件地址
                        Intent intent = new Intent(mContext, VideoPlayActivity.class);
                        // The video plays in the app's own player, which reads its address from "videoUrl".
                        intent.putExtra("videoUrl", publishEntity.getVideoUrl());
                        mContext.startActivity(intent);
                    }
                });
            } else if (publishEntity.getImages() != null && publishEntity.getImages().size() > 0) {
                if (publishEntity.getImages().size() == 1) {
                    viewHolder.iv_bigpicture.setVisibility(View.VISIBLE);
                    viewHolder.gv_pictures.setVisibility(View.GONE);
                    viewHolder.rl_video.setVisibility(View.GONE);
                    // Scales a single image so that its longer side is at most the pixel value
                    // dip2px returns for 240, keeping the aspect ratio. Images that are already
                    // smaller keep their own pixel size.
                    float width = publishEntity.getImages().get(0).getWidth();
                    float height = publishEntity.getImages().get(0).getHeight();
                    float aspectRatio = width / height;
                    // When either dimension is zero, the layout params are left alone and keep
                    // whatever size the recycled view last had.
                    if (width != 0 && height != 0) {
                        if (width > height) {
                            // For example, with a cap of 720 px and an image of 1000 x 500, the
                            // aspect ratio is 2, so the view gets 720 x 360.
                            if (width > LittleUtil.dip2px(mContext, 240)) {
                                viewHolder.iv_bigpicture.getLayoutParams().width = LittleUtil.dip2px(mContext, 240);
                                viewHolder.iv_bigpicture.getLayoutParams().height = (int) (LittleUtil.dip2px(mContext, 240) / aspectRatio);
                            } else {
                                viewHolder.iv_bigpicture.getLayoutParams().width = (int) (width);
                                viewHolder.iv_bigpicture.getLayoutParams().height = (int) (height);
                            }
                        } else if (width < height) {
                            if (height > LittleUtil.dip2px(mContext, 240)) {
                                viewHolder.iv_bigpicture.getLayoutParams().height = LittleUtil.dip2px(mContext, 240);
                                viewHolder.iv_bigpicture.getLayoutParams().width = (int) (LittleUtil.dip2px(mContext, 240) * aspectRatio);
                            } else {
                                viewHolder.iv_bigpicture.getLayoutParams().width = (int) (width);
                                viewHolder.iv_bigpicture.getLayoutParams().height = (int) (height);
                            }
                        } else {
                            // A square image is always set to the cap, even when it is smaller
                            // than the cap.
                            viewHolder.iv_bigpicture.getLayoutParams().width = LittleUtil.dip2px(mContext, 240);
                            viewHolder.iv_bigpicture.getLayoutParams().height = LittleUtil.dip2px(mContext, 240);
                        }
                    }
                    if (viewHolder.iv_bigpicture.getTag() != null && !viewHolder.iv_bigpicture.getTag().equals(publishEntity.getImages().get(0).getImageUrl()))
                        viewHolder.iv_bigpicture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_load_small));
                    // The tag keeps the full image URL, while the loader below shows the small
                    // one; the placeholder check above compares against this tag.
                    viewHolder.iv_bigpicture.setTag(publishEntity.getImages().get(0).getImageUrl());
                    viewHolder.iv_bigpicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityBigPic(publishEntity.getImages(), 0);
                        }
                    });
                    ImageLoader.getInstance().displayImage(publishEntity.getImages().get(0).getSmallImageUrl(), viewHolder.iv_bigpicture);
                } else {
                    viewHolder.gv_pictures.setVisibility(View.VISIBLE);
                    viewHolder.iv_bigpicture.setVisibility(View.GONE);
                    viewHolder.rl_video.setVisibility(View.GONE);
                    // Four images go in a 2 x 2 grid on a narrower width; any other count of two
                    // or more uses three columns.
                    if (publishEntity.getImages().size() == 4) {
                        viewHolder.gv_pictures.setNumColumns(2);
                        viewHolder.gv_pictures.getLayoutParams().width = LittleUtil.dip2px(mContext, 187);
                    } else {
                        viewHolder.gv_pictures.setNumColumns(3);
                        viewHolder.gv_pictures.getLayoutParams().width = LittleUtil.dip2px(mContext, 284);

                    }
                    // Each holder keeps one grid adapter for the row's whole life, and only its
                    // list is replaced here.
                    viewHolder.adapter.setmList(publishEntity.getImages());
                    viewHolder.gv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This position is the tapped cell's index, which hides the row's own
                            // position from this scope.
                            startActivityBigPic(publishEntity.getImages(), position);
                        }
                    });
                }
            } else {
                viewHolder.gv_pictures.setVisibility(View.GONE);
                viewHolder.iv_bigpicture.setVisibility(View.GONE);
                viewHolder.rl_video.setVisibility(View.GONE);
            }

            viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CommonYesOrNoDialog alertDialog = new CommonYesOrNoDialog(mContext, "提示", "确定删除这条发布内容吗？", "确定", "取消");
                    alertDialog.setCancelable(true);
                    alertDialog.setCallback(new CommonYesOrNoDialog.DialogCallback() {
                        @Override
                        public void doConfirm() {
                            alertDialog.dismiss();
                            // The index is kept in an adapter field because one callback serves
                            // every row. If a second delete is confirmed before the first reply
                            // arrives, this overwrites it, and the callback removes whichever
                            // index was stored last.
                            PublishsAdapter.this.deletePosition = position;
                            // Only the entity id is sent; the reply is handled in iNetCallback.
                            NetRequest.getInstance().reqGetDeletePublish(publishEntity.getId(), iNetCallback);
                        }

                        @Override
                        public void doCancel() {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });

            viewHolder.rl_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PublishActivity.class);
                    // Opens the publish screen in modify mode, with the current activity entity
                    // and this post passed as extras.
                    intent.putExtra("publish", PublishActivity.PUBLISH_MODIFY);
                    intent.putExtra("activity", activity);
                    intent.putExtra("publishEntity", publishEntity);
                    mContext.startActivity(intent);
                }
            });

        } catch (Exception e) {
            Log.e("E", "" + e);
        }
        return convertView;
    }

    /**
     * One holder per inflated row. The constructor creates the grid's adapter once, so recycled
     * rows reuse it instead of making a new one on each bind.
     */
    class ViewHolder {
        TextView tv_title;
        ImageView iv_bigpicture;
        TextView tv_link, tv_topic;
        AdaptGridView gv_pictures;
        RelativeLayout rl_video, rl_delete, rl_change, rl_topic, rl_link;
        TextView tv_time;
        ImageView iv_videopicture;
        MyPublishImageAdapter adapter;

        public ViewHolder(View mView) {
            super();
            gv_pictures = (AdaptGridView) mView.findViewById(R.id.pictures);
            adapter = new MyPublishImageAdapter(mContext);
            gv_pictures.setAdapter(adapter);
            mView.setTag(this);
        }
    }

    /**
     * Converts the post's images into the viewer's file entries, mapping the source, small and
     * regular URLs to the three image_url fields, and opens the viewer at the given index with
     * deleting turned off.
     */
    private void startActivityBigPic(List<LiveImages> images, int position) {
        Intent intent = new Intent(mContext, LocalAlbumSubmitBigPic.class);
        intent.putExtra("index", position);
        intent.putExtra(LocalAlbumSubmitBigPic.SHOW_DELETE, false);
        List<LocalImageHelper.LocalFile> localFiles = new ArrayList<LocalImageHelper.LocalFile>();
        for (int i = 0; i < images.size(); i++) {
            LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
            localFile.setImage_url(images.get(i).getSourceUrl());
            localFile.setImage_url_10(images.get(i).getSmallImageUrl());
            localFile.setImage_url_20(images.get(i).getImageUrl());
            localFiles.add(localFile);
        }
        // The list is passed through a static field, not the intent, so it must be set before the
        // activity starts.
        LocalAlbumSubmitBigPic.files = localFiles;
        mContext.startActivity(intent);
    }

    /**
     * Written in the delete confirmation and read in onSuccess; it is an index into mData.
     */
    private int deletePosition;
    /**
     * Shared by every row's delete request; it handles the reply for the post whose index is in
     * deletePosition.
     */
    private INetCallback iNetCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            ((Activity) (mContext)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestResult result = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (result.getCode()) {
                        case 0:
                            // Code 0 means the delete succeeded; the row is removed locally with
                            // no reload from the server.
                            mData.remove(deletePosition);
                            notifyDataSetChanged();
                            PluginBaseActivity.showToast("删除成功");
                            // Once the last post is removed, the owning screen is told through
                            // clearData.
                            if (!LittleUtil.isListVaild(mData)) {
                                clearData.clearData();
                            }
                            break;
                        // Any other code only shows a message, and the row stays in the list.
                        case 1:
                            PluginBaseActivity.showToast("无数据");
                            break;
                        case 500:
                            PluginBaseActivity.showToast("服务器内部错误");
                            break;
                        default:
                            PluginBaseActivity.showToast("网络错误");
                            break;
                    }

                }
            });
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // A transport failure shows the same generic network message as an unknown result
            // code, and the list is left unchanged.
            PluginBaseActivity.showToast("网络错误");
        }
    };
}
