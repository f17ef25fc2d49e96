/*
 * Shows the signed-in user's name and avatar and a list of the activities they joined, read from
 * SharedPreferences rather than the network. It also handles logout, opening the settings screen
 * and opening a fixed web page. initView opens both preference files and sets up the list with
 * pulling disabled. initData builds the avatar image options, parses the stored profile JSON,
 * fills the header and calls refreshData to load the list. onResume parses the profile again each
 * time, so the name and avatar follow the latest saved values.
 */
package com.mitano.newseye.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.adapter.MyActivitiesAdapter;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.dialog.CommonYesOrNoDialog;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.ILoadingLayoutUtil;
import com.mitano.newseye.view.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mine)
public class MineActivity extends PluginBaseActivity {
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.iv_header)
    private CircleImageView ivHeader;
    @ViewInject(R.id.lv_activities)
    private PullToRefreshListView lv_activities;
    private DisplayImageOptions option;
    private MyActivitiesAdapter activitiesAdapter;
    /**
     * Passed to MyActivitiesAdapter by reference, so refreshData refills this same instance
     * instead of replacing it.
     */
    private List<MyJoinActivityEntity> activityEntities = new ArrayList<>();
    private UserDataInfo userDataInfo;
    private int currentPage = 1;
    private SharedPreferences userinfo;
    /**
     * The "activity" file, whose key "joinlist" plus the user id holds a JSON array of the user's
     * joined activities.
     */
    private SharedPreferences joinActivity;
    @ViewInject(R.id.rl_no_data)
    private RelativeLayout rl_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userinfo is set in initView, so this runs on every resume, including the first one right
        // after initData has done the same parse. The parse result is used without a null check.
        if (userinfo != null) {
            String userdata = userinfo.getString("userDataInfo", "");
            userDataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
            }.getType());

            tvName.setText(userDataInfo.getNickname());
            ImageLoader.getInstance().displayImage(userDataInfo.getHeadimgurl(), ivHeader, option);
        }
    }

    @OnClick({R.id.iv_back, R.id.ll_set, R.id.tv_exit, R.id.tv_quickly})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_exit:
                // Asks for confirmation before logging out; back or an outside tap can dismiss it
                // because it is cancelable.
                final CommonYesOrNoDialog alertDialog = new CommonYesOrNoDialog(MineActivity.this, "账号管理", "您确定退出该账号吗？", "确定", "取消");
                alertDialog.setCancelable(true);
                alertDialog.setCallback(new CommonYesOrNoDialog.DialogCallback() {

                    @Override
                    public void doConfirm() {
                        // Clears every key in the userDataInfo file, not only the profile entry.
                        // commit writes synchronously, so the data is gone before the other
                        // screens are closed.
                        SharedPreferences.Editor userinfoEditor = userinfo.edit();
                        userinfoEditor.clear();
                        userinfoEditor.commit();
                        alertDialog.dismiss();
                        // After closing the other activities, it starts BootActivity with isLogin
                        // set to true.
                        PluginBaseActivity.ExitAllActivity();
                        Intent intent = new Intent(MineActivity.this, BootActivity.class);
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                    }

                    @Override
                    public void doCancel() {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
            case R.id.ll_set:
                Intent intent = new Intent(this, UserInfoSetActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_quickly:
                Intent pintent = new Intent(MineActivity.this, WebBaseActivity.class);
                // Opens a fixed address in the in-app web screen.
                pintent.putExtra(WebBaseActivity.URL_KEY, "https://manager.example/login/login.do?from=zj");
                startActivity(pintent);
                break;
        }
    }

    private void initView() {
        TextView noData = (TextView) findViewById(R.id.tv_no_data);
        noData.setText("暂无参与过的活动");
        ((ImageView) findViewById(R.id.iv_icon)).setBackgroundResource(R.drawable.no_activity);
        // Opened here because initView runs before initData, and onResume decides whether to
        // re-read by checking userinfo.
        userinfo = getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
        joinActivity = getSharedPreferences("activity", Context.MODE_PRIVATE);
        // With pulling disabled, the refresh listeners below are not triggered by gestures, so the
        // list is filled only by the refreshData call in initData.
        lv_activities.setMode(PullToRefreshBase.Mode.DISABLED);
        ILoadingLayoutUtil.setLoadingLayout(this, lv_activities);
        lv_activities.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新下拉刷新时间Label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Would reload the joined list from preferences.
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only updates the time label and loads nothing, since the whole list comes from
                // one stored array.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新刷新时间Label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            }
        });
    }

    private void updateAdapter() {
        if (activitiesAdapter == null) {
            activitiesAdapter = new MyActivitiesAdapter(this, activityEntities);
            lv_activities.setAdapter(activitiesAdapter);
            lv_activities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Intent intent = new Intent(MineActivity.this, WebBaseActivity.class);
                        // Subtracts one from the row position, so position 1 opens entity 0. A
                        // failed lookup is caught and printed.
                        intent.putExtra(WebBaseActivity.URL_KEY, activityEntities.get(position - 1).getShareUrl());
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
        // The first updateAdapter call creates the adapter around the emptied list, or notifies an
        // existing one, so stale rows disappear before the reload.
        activityEntities.clear();
        updateAdapter();
        // Reset for consistency only; the list is not paged because all entries come from one
        // preference value.
        currentPage = 1;
        joinActivity = getSharedPreferences("activity", Context.MODE_PRIVATE);
        // The default "[]" parses to an empty list, so a user with no stored record sees the
        // no-data panel.
        String joindata = joinActivity.getString("joinlist" + userDataInfo.getId(), "[]");
        List<MyJoinActivityEntity> activityList = GsonUtils.getInstance().getGson().fromJson(joindata, new TypeToken<List<MyJoinActivityEntity>>() {
        }.getType());
        // A null parse result, for example from a stored JSON null, also shows the no-data panel.
        if (activityList != null) {
            for (int i = 0; i < activityList.size(); i++) {
                activityEntities.add(activityList.get(i));
            }
            updateAdapter();
            if (activityList.size() > 0) {
                rl_no_data.setVisibility(View.GONE);
            } else {
                rl_no_data.setVisibility(View.VISIBLE);
            }
        } else {
            rl_no_data.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The avatar placeholder is used while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel with no alpha
        // instead of 4.
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_icon) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.avatar_icon)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.avatar_icon)  // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 创建配置过的DisplayImageOption对象

        userinfo = getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
        String userdata = userinfo.getString("userDataInfo", "");
        userDataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
        }.getType());
        // Fills the header for the first display; onResume fills it again from the same stored
        // JSON.
        tvName.setText(userDataInfo.getNickname());
        ImageLoader.getInstance().displayImage(userDataInfo.getHeadimgurl(), ivHeader, option);
        // Must come after the parse, because refreshData builds its preference key from
        // userDataInfo.getId().
        refreshData();
    }


}
