/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server for the stored user,
 * and opens a tapped activity's share page in WebBaseActivity. onCreate binds the views, sets up
 * the list, and loads the saved profile JSON and the "activity" preferences. Each onResume then
 * reloads from page 1. Both pull directions send a request through NetRequest with iNetCallback,
 * whose success path merges new rows, advances currentPage, moves the recently joined activity to
 * the front through topJoining, and refreshes the adapter. The list, the page counter and the
 * adapter are shared by these methods, and userdataInfo must be loaded before refreshData or
 * updateAdapter runs.
 */
package com.mitano.newseye.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.adapter.ActivitiesAdapter;
import com.mitano.newseye.bean.ActivityEntity;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestListResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.ILoadingLayoutUtil;
import com.mitano.newseye.util.LittleUtil;
import com.mitano.newseye.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 活动列表主页
 **/
@ContentView(R.layout.activity_main_home)
public class MainHomeActivity extends PluginBaseActivity {
    @ViewInject(R.id.lv_activities)
    private PullToRefreshListView lv_activities;
    private ActivitiesAdapter activitiesAdapter;
    /**
     * Handed to the adapter by reference, so it is cleared and appended to in place and the
     * adapter sees the changes once notifyDataSetChanged runs.
     */
    private List<ActivityEntity> activityEntities = new ArrayList<>();
    /**
     * Next page to request. refreshData resets it to 1, and it only advances after a page returns
     * at least one entity, so an empty page leaves the same number for the next pull-up.
     */
    private int currentPage = 1;
    private SharedPreferences userinfo;
    private UserDataInfo userdataInfo;
    @ViewInject(R.id.rl_no_data)
    private RelativeLayout rl_no_data;
    private SharedPreferences activityPreferences;
    /**
     * Shared callback for every list request. onSuccess switches to the UI thread before touching
     * views or the list, then branches on the server code: 0 carries data, 1 means no data, 500 is
     * a server error and any other code is treated as a network error.
     */
    private INetCallback iNetCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stops the refresh spinner first, so it ends whichever branch follows.
                    lv_activities.onRefreshComplete();
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0:
                            List<ActivityEntity> _activityEntities = GsonUtils.getInstance().getResponList(responseInfo, new TypeToken<RequestListResult<List<ActivityEntity>>>() {
                            });
                            if (LittleUtil.isListVaild(_activityEntities)) {
                                for (int i = 0; i < _activityEntities.size(); i++) {
                                    // Skips entities already in the list, as judged by
                                    // ActivityEntity.equals, so a repeated or overlapping page
                                    // adds no duplicates.
                                    if (!activityEntities.contains(_activityEntities.get(i))) {
                                        activityEntities.add(_activityEntities.get(i));
                                    }
                                }
                                currentPage++;
                                // Runs after merging and before updateAdapter, so the pinned entry
                                // is already in place when the list redraws. It runs again for
                                // each page because a later page may hold the joined activity.
                                topJoining();

                                updateAdapter();
                                rl_no_data.setVisibility(View.GONE);
                            } else {
                                // An empty page shows the no-data panel and a toast, and
                                // currentPage is left unchanged.
                                rl_no_data.setVisibility(View.VISIBLE);
                                showToast("没有更多内容了哦~");
                            }

                            break;
                        case 1:
                            // The panel is shown only when no rows were loaded earlier.
                            if (LittleUtil.isListVaild(activityEntities)) {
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
            lv_activities.onRefreshComplete();
            showToast("网络错误");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @OnClick method; this must happen before initView,
        // which calls methods on lv_activities.
        ViewUtils.inject(this);
        initView();
        // Loads the profile here so it is ready before onResume calls refreshData, which reads
        // userdataInfo.getId().
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are normally already filled by initData and are reloaded only if still null.
        // refreshData then runs on every resume, so coming back to this screen reloads page 1.
        if (userdataInfo == null) {
            userinfo = getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
            String userdata = userinfo.getString("userDataInfo", "");
            userdataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
            }.getType());
        }
        if (activityPreferences == null) {
            activityPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE);
        }
        refreshData();
    }

    @OnClick(R.id.iv_user_info)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_info:
                Intent intent = new Intent(this, MineActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initData() {
        userinfo = getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
        String userdata = userinfo.getString("userDataInfo", "");
        userdataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
        }.getType());
        activityPreferences = getSharedPreferences("activity", Context.MODE_PRIVATE);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void initView() {
        TextView noData = (TextView) findViewById(R.id.tv_no_data);
        noData.setText("暂无活动发布");
        ((ImageView) findViewById(R.id.iv_icon)).setBackgroundResource(R.drawable.no_activity);
        // Pull-down reloads from page 1; pull-up asks for currentPage and adds only new rows.
        lv_activities.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayoutUtil.setLoadingLayout(this, lv_activities);
        lv_activities.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新下拉刷新时间Label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新刷新时间Label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getActivitiesData();
            }
        });
    }

    private void updateAdapter() {
        if (activitiesAdapter == null) {
            // Created once, on the first call, which refreshData makes with an empty list. Later
            // calls only notify the adapter, and it keeps the same list and preferences
            // throughout.
            activitiesAdapter = new ActivitiesAdapter(this, activityEntities, activityPreferences, userdataInfo.getId());
            lv_activities.setAdapter(activitiesAdapter);
            lv_activities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Intent intent = new Intent(MainHomeActivity.this, WebBaseActivity.class);
                        // Subtracts one from the row position, so position 1 reads entity 0. Any
                        // exception, such as an out-of-range index, is caught and printed, and the
                        // tap then does nothing.
                        intent.putExtra(WebBaseActivity.URL_KEY, activityEntities.get(position - 1).getShareUrl());
                        intent.putExtra("title", activityEntities.get(position - 1).getShareTitle());
                        intent.putExtra("image", activityEntities.get(position - 1).getShareImgUrl());
                        intent.putExtra("content", activityEntities.get(position - 1).getShareContent());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            activitiesAdapter.notifyDataSetChanged();
        }
    }

    private void refreshData() {
        // Clears the list and redraws before sending the request, so old rows vanish at once and
        // the reply fills the list again from page 1.
        activityEntities.clear();
        updateAdapter();
        currentPage = 1;
        NetRequest.getInstance().reqGetActivities(userdataInfo.getId(), currentPage, iNetCallback);
    }

    private void getActivitiesData() {
        // Asks for currentPage, which already points one past the last page that returned rows.
        NetRequest.getInstance().reqGetActivities(userdataInfo.getId(), currentPage, iNetCallback);
    }

    // Moves the activity last joined within the past three days to the top of the list
    private void topJoining() {
        // Both keys carry the user id, so each user's last join is kept apart. A missing id reads
        // as "" and a missing time reads as 0, and either one returns early.
        String activityId = activityPreferences.getString("lastActivityId" + userdataInfo.getId(), "");
        long activityTime = activityPreferences.getLong("lastActivityTime" + userdataInfo.getId(), 0L);
        if (StringUtils.isEmpty(activityId)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // 259200000 ms is 72 hours; a join older than that, or with no stored time, is not pinned.
        if (activityTime <= 0 || currentTime - activityTime > 259200000) {
            return;
        }
        int index = 0;
        while (activityEntities != null && index < activityEntities.size()) {
            if (!activityEntities.get(index).getArticleId().equals(activityId)) {
                index++;
            } else {
                // Swaps adjacent pairs to move the match to index 0 while the others keep their
                // order. For example, [A,B,C,D] with C at index 2 becomes [A,C,B,D] at front=1 and
                // then [C,A,B,D] at front=0. Only the first match moves, and with no match the
                // list is left unchanged.
                for (int front = index - 1; front >= 0; front--) {
                    ActivityEntity tempActivityEntity = activityEntities.get(front + 1);
                    ActivityEntity frontActivityEntity = activityEntities.get(front);
                    activityEntities.set(front + 1, frontActivityEntity);
                    activityEntities.set(front, tempActivityEntity);
                }
                return;
            }
        }
    }
}
