/*
 * Runs a camera live broadcast. It reads the activity detail and the joined activity from the
 * intent and prepares a LiveStreamer on the preview surface, then starts pushing to the first
 * stream URL once the streamer reports PREPARED. While the screen is resumed, a message on the
 * handler re-posts itself every ten seconds. Each run polls the online count and asks for director
 * tips newer than lastTime. Tips are appended to the tips view, and lastTime moves to the newest
 * time seen. Close, back and destroy each stop the streamer.
 */
package com.mitano.newseye.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.bean.ActivityDetailInfo;
import com.mitano.newseye.bean.DirectorTip;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.client.iml.INetCallback;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.client.net.RequestListResult;
import com.mitano.newseye.client.net.RequestResult;
import com.mitano.newseye.live.LiveStreamer;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.LittleUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

/**
 * Live screen with hardware encoding: previews the camera and pushes it to the activity's first
 * stream URL, and while shown polls the online count and the director's tips. Leaving stops the
 * push. SWCodecLiveActivity is the same screen with software encoding.
 */
public class HWCodecLiveActivity extends PluginBaseActivity implements View.OnClickListener {

    /**
     * The only message the handler posts; removing messages with this value stops the polling
     * loop.
     */
    private static final int MSG_REFRESH = 1;
    /**
     * Ten seconds, in milliseconds, between polls.
     */
    private static final long REFRESH_INTERVAL = 10 * 1000;

    private SurfaceView sv_live_preview;
    private TextView tv_live_title;
    private TextView tv_live_status;
    private TextView tv_online_num;
    private TextView tv_director_tips;

    /**
     * Source of the push URLs; only the first entry of getStreams() is used, in the PREPARED
     * branch.
     */
    private ActivityDetailInfo detailInfo;
    private MyJoinActivityEntity activity;
    /**
     * Article id of the joined activity, sent with both polling requests.
     */
    private String activityId;
    // Time of the newest tip shown; empty asks for all tips.
    private String lastTime = "";
    private LiveStreamer liveStreamer;

    /**
     * Built on the main thread, so messages run there. Each MSG_REFRESH fires both requests and
     * queues the next MSG_REFRESH, so the loop keeps going until removeMessages cancels the
     * pending one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                refreshData();
                sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up by hand rather than by ViewUtils, so SWCodecLiveActivity inherits the views.
        setContentView(R.layout.activity_live);
        sv_live_preview = (SurfaceView) findViewById(R.id.sv_live_preview);
        tv_live_title = (TextView) findViewById(R.id.tv_live_title);
        tv_live_status = (TextView) findViewById(R.id.tv_live_status);
        tv_online_num = (TextView) findViewById(R.id.tv_online_num);
        tv_director_tips = (TextView) findViewById(R.id.tv_director_tips);
        findViewById(R.id.tv_live_close).setOnClickListener(this);
        // initData must come first: initView reads activity for the title, and its listener reads
        // detailInfo once the streamer is prepared.
        initData();
        initView();
    }

    /**
     * Hardware encoding here; SWCodecLiveActivity answers false.
     */
    protected boolean isHardwareEncoding() {
        return true;
    }

    private void initData() {
        // Both extras are needed: activity is dereferenced right below, and detailInfo when the
        // streamer reports PREPARED.
        detailInfo = (ActivityDetailInfo) getIntent().getSerializableExtra("bundle");
        activity = (MyJoinActivityEntity) getIntent().getSerializableExtra("activity");
        activityId = activity.getArticleId();
    }

    private void initView() {
        tv_live_title.setText(activity.getTitle());
        liveStreamer = new LiveStreamer();
        // The listener is registered before prepare is called, so any state change that prepare
        // reports reaches it.
        liveStreamer.setStateListener(new LiveStreamer.StateListener() {
            @Override
            public void onStateChanged(LiveStreamer.State state) {
                switch (state) {
                    case PREPARED:
                        tv_live_status.setText("准备中");
                        // The push is chained to PREPARED, so start is only called after the
                        // streamer says it is prepared; only the first stream URL is used.
                        liveStreamer.start(detailInfo.getStreams().get(0));
                        break;
                    case STREAMING:
                        tv_live_status.setText("直播中");
                        break;
                    case STOPPED:
                        tv_live_status.setText("直播已结束");
                        break;
                    default:
                        break;
                }
            }
        });
        // The encoding mode comes from the overridable method, so SWCodecLiveActivity switches to
        // software encoding without repeating this setup.
        liveStreamer.prepare(sv_live_preview, isHardwareEncoding());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the first poll at once; each handled message then queues the next one.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes only the queued poll; a request already sent can still deliver its callback.
        handler.removeMessages(MSG_REFRESH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live_close:
                liveStreamer.stop();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        liveStreamer.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Polling is cancelled here too, and the streamer is stopped even when the screen closes
        // without the close button or back.
        handler.removeMessages(MSG_REFRESH);
        liveStreamer.stop();
        super.onDestroy();
    }

    private void refreshData() {
        NetRequest.getInstance().reqGetOnlineNum(activityId, onlineNumCallback);
        // lastTime is empty on the first poll, so every tip is requested; later polls ask only for
        // tips after the newest one shown.
        NetRequest.getInstance().reqGetDirectorTips(activityId, lastTime, tipsCallback);
    }

    private INetCallback onlineNumCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            // Parsing and view updates are posted to the UI thread, whichever thread delivers the
            // network callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    // Code 0 carries the count, 1 is ignored, 500 shows a server error, and any
                    // other code shows a network error.
                    switch (reqResult.getCode()) {
                        case 0:
                            Integer num = GsonUtils.getInstance().getResponData(responseInfo,
                                    new TypeToken<RequestResult<Integer>>() {
                                    });
                            if (num != null) {
                                tv_online_num.setText("在线人数：" + num);
                            }
                            break;
                        case 1:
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
            // A failed request shows a toast but does not stop polling; the next queued message
            // still fires.
            showToast("网络错误");
        }
    };

    private INetCallback tipsCallback = new INetCallback() {
        @Override
        public <T> void onSuccess(final ResponseInfo<T> responseInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestResult reqResult = GsonUtils.getInstance().getRequestResult(responseInfo);
                    switch (reqResult.getCode()) {
                        case 0:
                            List<DirectorTip> tips = GsonUtils.getInstance().getResponList(responseInfo,
                                    new TypeToken<RequestListResult<List<DirectorTip>>>() {
                                    });
                            if (LittleUtil.isListVaild(tips)) {
                                showTips(tips);
                            }
                            break;
                        case 1:
                            // No tip newer than lastTime.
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
            showToast("网络错误");
        }
    };

    /**
     * Adds the new tips under those shown and keeps the newest time for the next request. The
     * "yyyy-MM-dd HH:mm:ss" times sort as text.
     */
    private void showTips(List<DirectorTip> tips) {
        // Starts from the text already shown, so tips pile up across polls instead of replacing
        // each other.
        StringBuilder text = new StringBuilder(tv_director_tips.getText());
        for (DirectorTip tip : tips) {
            // A newline goes before each tip unless the view was empty, so the very first tip has
            // no leading blank line.
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(tip.getTime()).append("  ").append(tip.getContent());
            // Tips with a null time never move the cursor. Plain string comparison orders the
            // fixed-width format like the date; for example, with lastTime empty, any non-empty
            // time compares greater and becomes the new lastTime.
            if (tip.getTime() != null && tip.getTime().compareTo(lastTime) > 0) {
                lastTime = tip.getTime();
            }
        }
        tv_director_tips.setText(text.toString());
    }
}
