package com.mitano.newseye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.LiveImages;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the images of one post; each cell loads the image's small URL.
 */
public class MyPublishImageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<LiveImages> mList = new ArrayList<LiveImages>();

    public MyPublishImageAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Shows the given images in place of the current ones.
     */
    public void setmList(List<LiveImages> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_publish_image, parent, false);
        }
        ImageView ivPicture = (ImageView) convertView;
        String url = mList.get(position).getSmallImageUrl();
        // The placeholder is reset only when this recycled cell last showed another URL.
        if (ivPicture.getTag() != null && !ivPicture.getTag().equals(url)) {
            ivPicture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_load_small));
        }
        ivPicture.setTag(url);
        ImageLoader.getInstance().displayImage(url, ivPicture);
        return ivPicture;
    }
}
