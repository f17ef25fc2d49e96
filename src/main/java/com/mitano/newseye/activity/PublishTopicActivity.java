/*
 * Shows a pull-to-refresh list of topics fetched for one activity and hands the tapped topic back
 * to the screen that opened it. initView reads the current topic and the activity id from the
 * launching intent, starts the request and attaches the adapter. The network callback fills
 * mtopicList on the UI thread and notifies the adapter, which highlights the row equal to the
 * current topic. A row tap returns that topic's text in a result intent with result code 1 and
 * finishes; the close view just finishes.
 */
package com.mitano.newseye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.ActivityDetailInfoList;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.LittleUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_publish_topic)
public class PublishTopicActivity extends PluginBaseActivity {

    /**
     * Its adapter is fed from mtopicList; the pull-to-refresh header shifts click positions by one
     * relative to the list indexes.
     */
    @ViewInject(R.id.lv_topic)
    private PullToRefreshListView topicList;
    @ViewInject(R.id.rl_no_data)
    private RelativeLayout rl_no_data;//无数据时的布局
    private TopicAdapter topicAdapter;
    /**
     * Holds the last successful response, so a later reply with code 1 can tell whether a list is
     * already on screen.
     */
    private ActivityDetailInfoList _infoList;
    private List<String> mtopicList;
    private String topicContent;
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initEven();
    }

    private void initEven() {
        // Reads the topic straight from mtopicList rather than through the adapter, because
        // getItem returns only the position.
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(PublishTopicActivity.this, PublishActivity.class);
                // 列表带有下拉刷新头部，位置需减一
                intent.putExtra("topicContent", mtopicList.get(position - 1));
                // The caller must check result code 1 to pick up the "topicContent" extra; closing
                // with tv_close sets no result intent.
                PublishTopicActivity.this.setResult(1, intent);
                PublishTopicActivity.this.finish();
            }
        });
    }

    private void initView() {
        Intent intent = this.getIntent();
        topicContent = intent.getStringExtra("topicContent");//原话题
        activityId = intent.getStringExtra("activityId");
        // activityId must be read first, since the request is built from it; the list stays empty
        // until the callback fills mtopicList.
        refreshData();
        topicAdapter = new TopicAdapter(this);
        topicList.setAdapter(topicAdapter);
    }

    class TopicAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public TopicAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reports zero rows while mtopicList is null, so getView is never asked for a row
            // before data arrives.
            return mtopicList == null ? 0 : mtopicList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, then cached with its ViewHolder in the tag so
                // recycled rows skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.item_topic_list, null);
                holder = new ViewHolder();
                holder.topicImage = (ImageView) convertView.findViewById(R.id.iv_topic_picture);
                holder.topicTitle = (TextView) convertView.findViewById(R.id.iv_topic_title);
                holder.rlBackground = (RelativeLayout) convertView.findViewById(R.id.rl_backgound);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mtopicList.get(position) != null) {
                holder.topicTitle.setText(mtopicList.get(position));
            }
            // The selected state is set in both branches because a recycled row may still carry
            // the highlight of the row it showed before; only the row whose text equals the
            // incoming topicContent is selected.
            if (topicContent != null && topicContent.equals(mtopicList.get(position))) {
                holder.rlBackground.setSelected(true);
            } else {
                holder.rlBackground.setSelected(false);
            }
            return convertView;
        }

    }

    final class ViewHolder {
        private ImageView topicImage;
        private TextView topicTitle;
        private RelativeLayout rlBackground;
    }

    /**
     * 加载刷新数据
     */
    private void refreshData() {
        // The result arrives in iNetCallback, which updates the list and the no-data layout.
        NetRequest.getInstance().reqGetActivityInfo(activityId, iNetCallback);
    }

    @OnClick(R.id.tv_close)
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
        }
    }

    private INetCallback iNetCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dispatches on the server code: 0 loads topics, 1 keeps whatever is already
                    // shown, 500 and anything else only show a toast.
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0:
                            _infoList = GsonUtils.getInstance().getResponData(responseInfo, new TypeToken<RequestResult<ActivityDetailInfoList>>() {
                            });
                            // The topic list is shown only when the response has info and
                            // LittleUtil.isListVaild accepts its topics; otherwise the no-data
                            // layout is made visible.
                            if (_infoList != null && _infoList.getInfo() != null && LittleUtil.isListVaild(_infoList.getInfo().getTopics())) {
                                mtopicList = _infoList.getInfo().getTopics();
                                // Appends the literal entry "无" after the fetched topics to the
                                // same list object, so 3 topics from the server become 4 rows and
                                // tapping the last returns that literal.
                                if (mtopicList.size() > 0) {
                                    mtopicList.add("无");
                                }
                                topicAdapter.notifyDataSetChanged();
                                rl_no_data.setVisibility(View.GONE);
                            } else {
                                rl_no_data.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            // Uses the earlier _infoList, so a list loaded by a previous
                            // successful reply stays visible and the no-data layout appears only
                            // if none was ever loaded.
                            if (_infoList != null && _infoList.getInfo() != null && LittleUtil.isListVaild(_infoList.getInfo().getTopics())) {
                                rl_no_data.setVisibility(View.GONE);
                            } else {
                                rl_no_data.setVisibility(View.VISIBLE);
                            }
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
            // A transport failure shows the same toast as an unknown server code and leaves the
            // list unchanged.
            showToast("网络错误");
        }
    };
}
