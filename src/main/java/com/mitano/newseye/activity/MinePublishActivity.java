/*
 * Shows, in a pull-to-refresh list, the entries the signed-in user posted for one activity, which
 * arrives as a Serializable extra in the launching Intent. onCreate binds the views, then reads
 * the activity id and the user id from the stored JSON user record. Every onResume and every
 * pull-down clears the list and requests the publish list again; pull-up sends the same request
 * without clearing. The shared network callback keeps only entries whose mid equals the user id,
 * skips ones already listed, and switches the no-data layout by result code.
 */
package com.mitano.newseye.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mitano.newseye.R;
import com.mitano.newseye.adapter.PublishsAdapter;
import com.mitano.newseye.bean.ActivityDetailInfoList;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.bean.PublishEntity;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.ILoadingLayoutUtil;
import com.mitano.newseye.util.LittleUtil;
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

@ContentView(R.layout.activity_mine_publish)
public class MinePublishActivity extends PluginBaseActivity {


    @ViewInject(R.id.lv_publishs)
    private PullToRefreshListView lv_publishs;
    /**
     * Never reassigned: it is cleared and appended to in place, and updateAdapter puts the changes
     * on screen.
     */
    private List<PublishEntity> publishEntities = new ArrayList<PublishEntity>();
    private PublishsAdapter publishAdapter;
    private SharedPreferences userinfo;
    private UserDataInfo userdataInfo;
    /**
     * Its article id becomes activityId, which is sent with every list request; the entity is also
     * handed to the adapter.
     */
    private MyJoinActivityEntity activity;
    /**
     * Sent with each request, and also used to keep only the entries whose mid matches.
     */
    private String userId;
    private String activityId;
    @ViewInject(R.id.rl_no_data)
    private RelativeLayout rl_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses lv_publishs as filled by this injection.
        ViewUtils.inject(this);
        initView();
        // Sets activityId and userId; Android calls onResume after onCreate, so both are in place
        // before the first refreshData.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored record only when parsing left it null; userId keeps the value set in
        // initData.
        if (userdataInfo == null) {
            userinfo = getSharedPreferences("userDataInfo", MODE_PRIVATE);
            String userdata = userinfo.getString("userDataInfo", "");
            userdataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
            }.getType());
        }
        // Runs on every return to the screen, including the first show right after onCreate, so
        // the list is emptied and reloaded each time.
        refreshData();
    }

    @OnClick(R.id.back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        activity = (MyJoinActivityEntity) getIntent().getSerializableExtra("activity");
        // A null article id makes refreshData and getPublishData send no request at all.
        activityId = activity.getArticleId();
        userinfo = getSharedPreferences("userDataInfo", MODE_PRIVATE);
        String userdata = userinfo.getString("userDataInfo", "");
        userdataInfo = GsonUtils.getInstance().getGson().fromJson(userdata, new TypeToken<UserDataInfo>() {
        }.getType());
        userId = userdataInfo.getId();
    }

    private void initView() {
        // BOTH enables pull-down, a full reload through refreshData, and pull-up, an append
        // through getPublishData.
        lv_publishs.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayoutUtil.setLoadingLayout(this, lv_publishs);
        lv_publishs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getPublishData();
            }
        });
    }

    private void updateAdapter() {
        // The adapter is built once, on the first refreshData; later calls only notify it that
        // publishEntities changed.
        if (publishAdapter == null) {
            publishAdapter = new PublishsAdapter(this, publishEntities, activity, clearData);
            lv_publishs.setAdapter(publishAdapter);
            lv_publishs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        } else {
            publishAdapter.notifyDataSetChanged();
        }
    }

    private void refreshData() {
        // Clearing and notifying before the request empties the visible list at once, so the
        // response fills a fresh list.
        publishEntities.clear();
        updateAdapter();
        if (activityId != null) {
            NetRequest.getInstance().reqGetPublishList(activityId, userId, iNetCallback);
        }
    }

    private void getPublishData() {
        if (activityId != null) {
            NetRequest.getInstance().reqGetPublishList(activityId, userId, iNetCallback);
        }
    }

    /**
     * Handed to the adapter; invoking it only shows the no-data layout and leaves publishEntities
     * untouched.
     */
    private ClearData clearData = new ClearData() {
        @Override
        public void clearData() {
            rl_no_data.setVisibility(View.VISIBLE);
        }
    };

    public interface ClearData {
        void clearData();
    }

    private INetCallback iNetCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            // The body touches views and the adapter's list, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lv_publishs.onRefreshComplete();
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0:
                            ActivityDetailInfoList _infoList = GsonUtils.getInstance().getResponData(responseInfo,
                                    new TypeToken<RequestResult<ActivityDetailInfoList>>() {
                                    });
                            // A missing body, a missing list or a tablelist that
                            // LittleUtil.isListVaild rejects shows the empty layout and a toast,
                            // and leaves publishEntities as it was.
                            if (null == _infoList || null == _infoList.getList() || (!LittleUtil.isListVaild(_infoList.getList().getTablelist()))) {
                                rl_no_data.setVisibility(View.VISIBLE);
                                showToast("没有更多内容了哦~");
                            } else {
                                List<PublishEntity> _publishEntities =  _infoList.getList().getTablelist();
                                for(int i = 0; i < _publishEntities.size(); i++){
                                    // contains relies on PublishEntity.equals to skip repeats. For
                                    // example, if 5 rows arrive, 2 have mid equal to userId, and 1
                                    // of those is already listed, then 1 row is added.
                                    if(_publishEntities.get(i).getMid().equals(userId) && !publishEntities.contains(_publishEntities.get(i))){
                                        publishEntities.add(_publishEntities.get(i));
                                    }
                                }
                                updateAdapter();
                                rl_no_data.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            // The empty layout appears only when the current list holds nothing,
                            // so a pull-up that finds nothing keeps earlier rows visible.
                            if (LittleUtil.isListVaild(publishEntities)) {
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
            // Stops the spinner and shows a generic toast; publishEntities and the no-data layout
            // stay as they were.
            lv_publishs.onRefreshComplete();
            showToast("网络错误");
        }
    };

}
