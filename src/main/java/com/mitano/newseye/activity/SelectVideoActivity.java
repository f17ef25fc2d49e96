/*
 * Lists external videos from MediaStore, newest first, in two parallel lists of paths and display
 * names that the inner adapter shows. The lists are filled once in onCreate before the adapter is
 * attached. Tapping a row returns that row's path under "selectVideo" with RESULT_OK, and the back
 * button finishes without setting a result.
 */
package com.mitano.newseye.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos. A tap returns that video's path to PublishActivity as the one entry of
 * "selectVideo"; back returns nothing.
 */
@ContentView(R.layout.activity_select_video)
public class SelectVideoActivity extends PluginBaseActivity {

    /**
     * Column order matters: initData reads column 0 as the file path and column 1 as the display
     * name.
     */
    private static final String[] STORE_VIDEOS = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME
    };

    @ViewInject(R.id.lv_videos)
    private ListView lv_videos;
    @ViewInject(R.id.tv_no_video)
    private TextView tv_no_video;

    /**
     * Parallel lists: index i in both describes the same video, so a list position maps straight
     * to its path and name.
     */
    private List<String> videoPaths = new ArrayList<String>();
    private List<String> videoNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    private void initData() {
        // Newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEOS, null,
                null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, so the empty view shows instead of rows.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            videoPaths.add(cursor.getString(0));
            videoNames.add(cursor.getString(1));
        }
        cursor.close();
    }

    private void initView() {
        // The empty view takes the list's place while the adapter reports zero videos.
        lv_videos.setEmptyView(tv_no_video);
        lv_videos.setAdapter(new VideoAdapter());
        lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An ArrayList is built because putStringArrayListExtra requires one; it always
                // holds exactly one path.
                ArrayList<String> selectVideo = new ArrayList<String>();
                selectVideo.add(videoPaths.get(position));
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectVideo", selectVideo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Bound by ViewUtils through the annotation; the back button is the only case handled.
     */
    @OnClick(R.id.tv_video_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_video_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class VideoAdapter extends BaseAdapter {

        public int getCount() {
            return videoPaths.size();
        }

        public Object getItem(int position) {
            return videoPaths.get(position);
        }

        /**
         * Positions serve as ids, since the lists do not change after loading.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // On first use a row is inflated and its two TextViews are cached in the tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectVideoActivity.this).inflate(R.layout.item_select_video, null);
                holder = new ViewHolder();
                holder.videoName = (TextView) convertView.findViewById(R.id.tv_video_name);
                holder.videoPath = (TextView) convertView.findViewById(R.id.tv_video_path);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.videoName.setText(videoNames.get(position));
            holder.videoPath.setText(videoPaths.get(position));
            return convertView;
        }
    }

    final class ViewHolder {
        private TextView videoName;
        private TextView videoPath;
    }
}
