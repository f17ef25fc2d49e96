/*
 * Plays the video named by the "videoUrl" intent extra in a Vitamio VideoView, starting in
 * portrait and switching between a small portrait layout and a landscape full-screen layout.
 * onCreate hides the title and status bar, injects the annotated views, then initView sets up the
 * media controller and listeners on the view. While buffering, a progress arc shows the buffer
 * percent and download rate, and playback restarts when buffering ends. The videoState field is
 * shared by the full-screen toggle, the back key and the return icon: from full screen they only
 * shrink the video, otherwise they finish the activity.
 */
package com.mitano.newseye.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.view.ProgressBarArc;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.vov.vitamio.FullScreenOnClickListener;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * @Description: 视频播放
 */
@ContentView(R.layout.activity_video_play)
public class VideoPlayActivity extends PluginBaseActivity implements OnInfoListener, OnBufferingUpdateListener,
		FullScreenOnClickListener, OnCompletionListener {

	/**
	 * Filled by ViewUtils.inject in onCreate, so these views are null before that call.
	 */
	@ViewInject(R.id.clickplay_videoview)
	private VideoView mVideoView;
	@ViewInject(R.id.return_layout)
	private RelativeLayout returnLayout;
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.download_rate)
	private TextView downloadRateView;
	@ViewInject(R.id.video_progress)
	private ProgressBarArc proBar;
	@ViewInject(R.id.load_rate)
	private TextView loadRateView;
	@ViewInject(R.id.rlMediaController)
	private RelativeLayout rlMediaController;

	private String videoUrl;
	private MediaController mediaController;
	private static final int VIDEO_SCREEN_STATE_SMALL = 0;
	private static final int VIDEO_SCREEN_STATE_FULL = 1;
	// 窗口
	private int videoState = VIDEO_SCREEN_STATE_SMALL;
	private OnPreparedListener onPreparedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags are set before ViewUtils.inject, which for a @ContentView class adds
		// the layout; Android requires window features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must run before initView, which uses every injected view; it also binds the @OnClick
		// handler.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	private void initData() {
		Vitamio.isInitialized(getApplicationContext());
	}

	protected void initView() {
		// Resets the state to small and portrait before the controller and listeners exist, so
		// playback starts in the small layout.
		initVideoState();
		mediaController = new MediaController(this, false, false, rlMediaController);
		mediaController.setVisibility(View.GONE);
		onPreparedListener = new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
			}
		};
		tvTitle.setVisibility(View.GONE);
		// The caller must put a "videoUrl" string extra in the intent, since it is parsed straight
		// into the video URI.
		videoUrl = this.getIntent().getStringExtra("videoUrl");
		// Registers this activity so the video view can call its full-screen handlers.
		mVideoView.setmFullScreenListener(this);
		mVideoView.setVideoURI(Uri.parse(videoUrl));
		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(onPreparedListener);// 监听播放
	}

	@OnClick(R.id.iv_return)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			returnBtnClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFullScreenOnClick(ImageView view) {
		// A width of 0 means the view has not been laid out yet, so such clicks are ignored.
		if (mVideoView.getWidth() > 0) {
			if (videoState == VIDEO_SCREEN_STATE_SMALL) {
				setVideoState(VIDEO_SCREEN_STATE_FULL);
			} else {
				setVideoState(VIDEO_SCREEN_STATE_SMALL);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// A percent of 45 shows as "45%".
		loadRateView.setText(new StringBuilder().append(percent).append("%").toString());
	}

	// 系统是专门为此提供一个接口进行监听播放异常的
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Only a video that is playing is paused and gets the loading views; the buffering-end
			// branch below restarts playback whatever the state.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				proBar.setVisibility(View.VISIBLE);
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			proBar.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// An extra of 120 shows as "120kb/s" followed by two spaces.
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Returns true for every info code, so each event counts as handled.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Routed through returnBtnClick so that back in full screen only returns to the small
		// layout.
		returnBtnClick();
	}

	private void returnBtnClick() {
		if (videoState == VIDEO_SCREEN_STATE_FULL) {
			setVideoState(VIDEO_SCREEN_STATE_SMALL);
		} else {
			finish();
		}
	}

	@Override
	public void onGetFullScreenImg(ImageView view) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseVideo();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * 控制面板显示状态变化时切换返回栏的显示
	 */
	@Override
	public void OnMediaControllerIsVisible(int visibility) {
		// A value of 0 shows the return bar, 1 hides it, and any other value is ignored.
		switch (visibility) {
		case 0:
			if (returnLayout != null) {
				returnLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if (returnLayout != null) {
				returnLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void pauseVideo() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	/**
	 * Full screen requests landscape and video layout mode 2, small requests portrait and mode 4;
	 * both then fix the surface holder size to the view's layout-param width and height.
	 */
	private void setVideoState(int videoState) {
		this.videoState = videoState;
		if (videoState == VIDEO_SCREEN_STATE_FULL) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mVideoView.setVideoLayout(2, 0);
			mVideoView.getHolder().setFixedSize(mVideoView.getLayoutParams().width, mVideoView.getLayoutParams().height);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mVideoView.setVideoLayout(4, 0);
			mVideoView.getHolder().setFixedSize(mVideoView.getLayoutParams().width, mVideoView.getLayoutParams().height);
		}
	}

	private void initVideoState() {
		videoState = VIDEO_SCREEN_STATE_SMALL;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
