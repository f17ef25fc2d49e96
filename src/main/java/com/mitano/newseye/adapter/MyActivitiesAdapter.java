/*
 * Binds a list of MyJoinActivityEntity items to rows that show a full-width banner and a title.
 * Views are reused through a ViewHolder kept in each view's tag. The banner height follows the
 * entity's aspect ratio when it has a banner URL and a nonzero width, and otherwise uses a default
 * ratio with a placeholder image.
 */
package com.mitano.newseye.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.util.LittleUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyActivitiesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyJoinActivityEntity> mData;
	private Context mContext;
	private int screenWidth;
	public MyActivitiesAdapter(Context context, List<MyJoinActivityEntity> data) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_my_activity_list, null);
			viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			final MyJoinActivityEntity activityEntity = mData.get(_position);
			// The nonzero-width check keeps the division below from dividing by zero.
			if (activityEntity != null && !TextUtils.isEmpty(activityEntity.getBanner()) && activityEntity.getWidth() != 0) {
					viewHolder.iv_picture.getLayoutParams().width = screenWidth;
					// A 1080-pixel screen and a 750x500 banner give 1080*500/750 = 720.
					viewHolder.iv_picture.getLayoutParams().height = screenWidth * activityEntity.getHeight()  / activityEntity
							.getWidth();
					// A recycled view that last showed a different banner first gets the
					// placeholder, so the old picture is not seen while the new one loads.
					if (viewHolder.iv_picture.getTag() != null && !viewHolder.iv_picture.getTag().equals(activityEntity.getBanner())) {
						viewHolder.iv_picture.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.icon_load_small));
					}
					viewHolder.iv_picture.setTag(activityEntity.getBanner());
					ImageLoader.getInstance().displayImage(activityEntity.getBanner(), viewHolder.iv_picture);
				} else {
					viewHolder.iv_picture.getLayoutParams().width = screenWidth;
					// Without a banner or its width the default 750:340 shape is used, so a 1080-pixel
					// width gives 489.
					viewHolder.iv_picture.getLayoutParams().height = screenWidth
						* 340 / 750;
					viewHolder.iv_picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_load_small));
					viewHolder.iv_picture.setTag("");
				}
			// A null entry shows an empty title.
			viewHolder.tv_title.setText(activityEntity != null ? activityEntity.getTitle() : "");
		} catch (Exception e) {
			// Any error while binding is only printed, and the view is returned as it stands.
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView iv_picture;
		TextView tv_title;
	}
}
