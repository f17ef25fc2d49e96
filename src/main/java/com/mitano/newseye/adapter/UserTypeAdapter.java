package com.mitano.newseye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.UserType;

import java.util.List;

/**
 * List adapter showing the name of each user type. The list is held by reference, so items the
 * caller adds later show after notifyDataSetChanged or when the adapter is set again.
 */
public class UserTypeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<UserType> mData;

    public UserTypeAdapter(Context context, List<UserType> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user_type, parent, false);
        }
        ((TextView) convertView).setText(mData.get(position).getName());
        return convertView;
    }
}
