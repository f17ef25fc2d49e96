/*
 * Binds a list of ActivityEntity items to rows showing a banner scaled to the screen width, a tag
 * line, a title and three tap areas. The row whose article id matches the last joined activity id,
 * stored in preferences per user, gets an in-progress mark for three days after the stored join
 * time, and notifyDataSetChanged reads that id again. A tap on the content area opens
 * PublishActivity with a MyJoinActivityEntity copy, and a tap on the share area opens the share
 * UI. A tap on the video area stores the row in selectPosition and requests the activity info; if
 * the reply has streams, a hardware- or software-encoding live screen opens with that info and the
 * stored row's data once permissions are granted. Other reply codes and failures show toasts.
 */
package com.mitano.newseye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.activity.HWCodecLiveActivity;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.mitano.newseye.activity.PublishActivity;
import com.mitano.newseye.activity.SWCodecLiveActivity;
import com.mitano.newseye.bean.ActivityDetailInfoList;
import com.mitano.newseye.bean.ActivityEntity;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.LittleUtil;
import com.mitano.newseye.util.ShareUtils;
import com.mitano.newseye.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.pili.droid.streaming.demo.util.PermissionCheckUtil;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ActivityEntity> mData;
	private Context mContext;
	/**
	 * Cached value of the "lastActivityId" plus userId preference, or "" when absent.
	 */
	private String activityJoinedId;
	private SharedPreferences activityPreferences;
	private String userId;
	private int screenWidth;
	private ShareUtils shareUtils;
	/**
	 * Set by a video tap and read in the network callback, so the list must not change between the
	 * two or a different item is used.
	 */
	private int selectPosition;

	public ActivitiesAdapter(Context context, List<ActivityEntity> data, SharedPreferences activityPreferences,
			String userId) {
		mContext = context;
		shareUtils = new ShareUtils(mContext);
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.activityPreferences = activityPreferences;
		this.userId = userId;
		// For user "42" the key is "lastActivityId42".
		activityJoinedId = activityPreferences.getString("lastActivityId" + userId, "");
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		screenWidth = LittleUtil.getScreenWidth(((Activity) mContext).getWindowManager());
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
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int _position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is given; the holder in the view's tag
		// saves repeated findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_activity_list, null);
			viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			viewHolder.iv_status_doing = (ImageView) convertView.findViewById(R.id.iv_status_doing);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.rl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
			viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			viewHolder.rl_share = (RelativeLayout) convertView.findViewById(R.id.rl_share);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			final ActivityEntity activityEntity = mData.get(_position);
			if (activityEntity != null && !TextUtils.isEmpty(activityEntity.getBanner())) {
					viewHolder.iv_picture.getLayoutParams().width = screenWidth;
					// The banner keeps its own aspect ratio at full width: a 1080-pixel screen and
					// a 1200x600 banner give 1080*600/1200 = 540, truncated to int.
					viewHolder.iv_picture.getLayoutParams().height = (int) (screenWidth * activityEntity.getHeight()  / activityEntity
							.getWidth());
					// A recycled view that last showed a different banner first gets the
					// placeholder, so the old picture is not seen while the new one loads; the tag
					// holds the URL last bound.
					if (viewHolder.iv_picture.getTag() != null && !viewHolder.iv_picture.getTag().equals(activityEntity.getBanner())) {
						viewHolder.iv_picture.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.icon_load_small));
					}
					viewHolder.iv_picture.setTag(activityEntity.getBanner());
					ImageLoader.getInstance().displayImage(activityEntity.getBanner(), viewHolder.iv_picture);
				} else {
					viewHolder.iv_picture.getLayoutParams().width = screenWidth;
					// Without a banner the default 750:340 shape is used, so a 1080-pixel width
					// gives 489.
					viewHolder.iv_picture.getLayoutParams().height = screenWidth
							* 340 / 750;
					viewHolder.iv_picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_load_small));
					viewHolder.iv_picture.setTag("");
				}

				// Only the last joined activity can show the in-progress mark; every other row
				// hides it, because recycled views may still have it visible.
				if (activityEntity.getArticleId().equals(activityJoinedId)) {
					long activityTime = activityPreferences.getLong("lastActivityTime" + userId, 0);
					long currentTime = System.currentTimeMillis();
					// 参加活动后三天内显示进行中标记
					if (activityTime > 0 && (currentTime - activityTime) <= (259200000L)) {
						viewHolder.iv_status_doing.setVisibility(View.VISIBLE);
					} else {
						viewHolder.iv_status_doing.setVisibility(View.GONE);
					}
				} else {
					viewHolder.iv_status_doing.setVisibility(View.GONE);
				}

				// Live status "2" adds the formatted begin time after the tag, two spaces apart.
				if (activityEntity.getLiveStatus() != null && activityEntity.getLiveStatus().equals("2")) {
					viewHolder.tv_status.setText(new StringBuilder().append(activityEntity.getTag()).append("  ")
							.append(StringUtils.getDateFormat3(activityEntity.getBeginTime())).toString());
				} else {
					viewHolder.tv_status.setText(activityEntity.getTag());
				}
				viewHolder.tv_title.setText(activityEntity.getTitle());
				// The listeners are set again on each bind so that they capture this row's
				// position and entity, not those of the row that used the view before.
				viewHolder.rl_video.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPosition = _position;
						getLineUrls(activityEntity.getArticleId());
					}
				});
				viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PublishActivity.class);
						MyJoinActivityEntity saveData = new MyJoinActivityEntity();
						saveData.setArticleId(activityEntity.getArticleId());
						saveData.setBanner(activityEntity.getBanner());
						saveData.setShareUrl(activityEntity.getShareUrl());
						saveData.setTitle(activityEntity.getTitle());
						// Width and height are cast to int for the saved copy.
						saveData.setWidth((int)activityEntity.getWidth());
						saveData.setHeight((int)activityEntity.getHeight());
						intent.putExtra("publish", PublishActivity.PUBLISH_CREATE);
						intent.putExtra("activity", saveData);
						mContext.startActivity(intent);
					}
				});
				viewHolder.rl_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareUtils.showShareCustonUi(activityEntity.getShareTitle(), activityEntity.getShareUrl(), activityEntity.getShareContent(), activityEntity.getShareImgUrl());
					}
				});
		} catch (Exception e) {
			// Any error while binding is only printed, and the view is returned with whatever it
			// was last given.
			e.printStackTrace();
		}
		return convertView;
	}

	private void startStreamingActivity(final Intent intent) {
			// 如果已经允许，则直接启动预览界面
			if (PermissionCheckUtil.getInstance().isPermissionOK(mContext)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mContext.startActivity(intent);
					}
				}).start();
			}
	}
	
	/*导播端获取推流地址*/
	private void getLineUrls(String activityId){
		// The loading dialog cannot be cancelled; only the callback's success or failure path
		// closes it.
		LittleUtil.showLoadingDialog(mContext);
		LittleUtil.loadingDialog.setCancelable(false);
		LittleUtil.loadingDialog.setCanceledOnTouchOutside(false);
		NetRequest.getInstance().reqGetActivityInfo(activityId, iNetCallback);
	}
	
	private INetCallback iNetCallback = new INetCallback() {
		
		@Override
		public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
			LittleUtil.dismissLoading();
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
					// Code 0 is success, 1 means no data, 500 is a server error, and any other
					// code shows a network error.
					switch (reqResult.getCode()) {
					case 0:
						ActivityDetailInfoList _infoList = GsonUtils.getInstance().getResponData(responseInfo,
								new TypeToken<RequestResult<ActivityDetailInfoList>>() {
								});
						// Only a reply with info and a valid stream list opens a live screen;
						// otherwise a "no more content" toast is shown.
						if (_infoList != null && _infoList.getInfo() != null && LittleUtil.isListVaild(_infoList.getInfo().getStreams())) {
							Intent intent;
							// Hardware encoding support picks HWCodecLiveActivity; otherwise
							// SWCodecLiveActivity is used.
							if (PermissionCheckUtil.getInstance().isSupportHWEncode()) {
								intent = new Intent(mContext, HWCodecLiveActivity.class);
							} else {
								intent = new Intent(mContext, SWCodecLiveActivity.class);
							}
							MyJoinActivityEntity saveData = new MyJoinActivityEntity();
							// The row comes from selectPosition, stored when the video area was
							// tapped.
							saveData.setArticleId(mData.get(selectPosition).getArticleId());
							saveData.setBanner(mData.get(selectPosition).getBanner());
							saveData.setShareUrl(mData.get(selectPosition).getShareUrl());
							saveData.setTitle(mData.get(selectPosition).getTitle());
							saveData.setWidth((int)mData.get(selectPosition).getWidth());
							saveData.setHeight((int)mData.get(selectPosition).getHeight());
							intent.putExtra("bundle", _infoList.getInfo());
							intent.putExtra("activity", saveData);
							startStreamingActivity(intent);
						} else {
							PluginBaseActivity.showToast("没有更多内容了哦~");
						}
						break;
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
		public void onFailure(HttpException error, String msg) {
			LittleUtil.dismissLoading();
			PluginBaseActivity.showToast("网络错误");
		}
	};

	@Override
	public void notifyDataSetChanged() {
		// Read again before the refresh so that the in-progress mark follows the latest join.
		activityJoinedId = activityPreferences.getString("lastActivityId" + userId, "");
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_picture;
		ImageView iv_status_doing;
		TextView tv_status;
		RelativeLayout rl_video;
		RelativeLayout rl_content;
		RelativeLayout rl_share;
		TextView tv_title;
	}
}
