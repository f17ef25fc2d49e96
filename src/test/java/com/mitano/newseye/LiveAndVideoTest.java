/*
 * Tests going live from an activity row on the home screen and the video player. home() stores a
 * signed-in user, boots the screen stack and waits until the backend's rows are listed. tapLive()
 * finds a row by title and taps its live button, which leads either to HWCodecLiveActivity or to a
 * permission request or toast. The live screen's LiveStreamer is read through reflection to check
 * its state, url and encoder. Video tests build VideoPlayActivity on a local file, sometimes
 * swapping its player for one that records the playback speed, and drive buffering, full screen
 * and back.
 */
package com.mitano.newseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitano.newseye.activity.HWCodecLiveActivity;
import com.mitano.newseye.activity.MainHomeActivity;
import com.mitano.newseye.activity.MinePublishActivity;
import com.mitano.newseye.activity.VideoPlayActivity;
import com.mitano.newseye.adapter.ActivitiesAdapter;
import com.mitano.newseye.bean.ActivityDetailInfo;
import com.mitano.newseye.bean.ActivityEntity;
import com.mitano.newseye.bean.MyJoinActivityEntity;
import com.mitano.newseye.bean.PostFileUrl;
import com.mitano.newseye.live.LiveStreamer;
import com.mitano.newseye.manager.UploadFileManager;
import com.mitano.newseye.util.LittleUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/** Going live from a row, and video playback. */
public class LiveAndVideoTest extends AppCase {

    /**
     * The stored user JSON must be in place before boot, so home loads as a signed-in user with id
     * 1.
     */
    private MainHomeActivity home() {
        context().getSharedPreferences("userDataInfo", Context.MODE_PRIVATE).edit()
                .putString("userDataInfo", "{\"id\":\"1\",\"nickname\":\"小明\"}").commit();
        boot();
        final MainHomeActivity home = launch(MainHomeActivity.class, null);
        waitFor(new Condition() {
            public boolean met() {
                // The home screen is ready once a title served by the backend is visible, which
                // means the list request has answered.
                return visibleTexts(home).contains("新能源汽车展");
            }
        });
        return home;
    }

    private static ListView rows(Activity home) {
        // PullToRefreshListView wraps the real list; children and row views come from the inner
        // ListView.
        return ((PullToRefreshListView) home.findViewById(R.id.lv_activities)).getRefreshableView();
    }

    private static void grant() {
        // Camera and microphone are the two permissions the live button checks before starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Taps the live button of the listed row with that title. */
    private static void tapLive(Activity home, String title) {
        // Only rows currently laid out are searched, so the title must be on screen; otherwise the
        // test fails with the title named.
        ListView list = rows(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                list.getChildAt(i).findViewById(R.id.rl_video).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The field is always looked up on HWCodecLiveActivity, so owner must be that screen.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = HWCodecLiveActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * With permissions granted, the live button loads the row's detail, opens the live screen and
     * starts pushing to the first stream.
     */
    @Test
    public void liveButtonOpensTheLiveScreenAndPushes() throws Exception {
        MainHomeActivity home = home();
        grant();
        tapLive(home, "城市发展论坛");
        // The loading dialog is shown while the detail request runs and is cleared, to null, once
        // the screen is started.
        assertTrue(LittleUtil.loadingDialog.isShowing());
        Intent started = awaitStarted();
        assertNull(LittleUtil.loadingDialog);
        assertEquals(HWCodecLiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", ((MyJoinActivityEntity) started.getSerializableExtra("activity")).getArticleId());
        final HWCodecLiveActivity live = (HWCodecLiveActivity) follow(started);
        LiveStreamer streamer = (LiveStreamer) field(live, "liveStreamer");
        assertEquals(LiveStreamer.State.STREAMING, streamer.getState());
        // The push url is the stream served for activity 101.
        assertEquals("rtmp://127.0.0.1/live/101", streamer.getUrl());
        assertTrue(streamer.isHardwareEncoding());
        final TextView tips = (TextView) live.findViewById(R.id.tv_director_tips);
        waitFor(new Condition() {
            public boolean met() {
                return visibleTexts(live).contains("在线人数：129") && tips.getText().length() > 0;
            }
        });
        // The exact visible texts in order: close button, title, status, viewer count and the
        // director tips joined one per line with their times.
        assertEquals(Arrays.asList("结束", "城市发展论坛", "直播中", "在线人数：129",
                "2025-06-18 09:40:00  请多拍几张主会场的全景\n2025-06-18 10:05:00  嘉宾演讲开始了，注意现场声音"),
                visibleTexts(live));
        live.findViewById(R.id.tv_live_close).performClick();
        assertEquals(LiveStreamer.State.STOPPED, streamer.getState());
        assertTrue(live.isFinishing());
    }

    /**
     * Without permissions, or when the detail request fails, the live button shows its answer and
     * opens nothing.
     */
    @Test
    public void liveButtonAnswersWithoutOpening() throws Exception {
        MainHomeActivity home = home();
        // no camera and microphone permission: they are asked for and nothing opens
        tapLive(home, "城市发展论坛");
        waitFor(new Condition() {
            public boolean met() {
                return LittleUtil.loadingDialog == null;
            }
        });
        // Both permissions are asked for in one request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // Robolectric answers a permission request by starting its own permission controller
        // screen; once that is taken, no live screen follows.
        assertEquals("org.robolectric.permissioncontroller", nextStarted().getPackage());
        assertNull(nextStarted());
        grant();
        // 103 has no streams, 999 is unknown (code 1), and an id the server cannot read fails there (500)
        List<ActivityEntity> list = new Gson().fromJson("[{articleId:'103'},{articleId:'999'},"
                + "{articleId:'101/comments/json?lastTime=x'}]", new TypeToken<List<ActivityEntity>>() {
                }.getType());
        // A fresh adapter over these rows lets each case be tapped without the server listing it;
        // getView with a null view inflates a new row each time.
        ActivitiesAdapter adapter = new ActivitiesAdapter(home, list, home.getSharedPreferences("activity", Context.MODE_PRIVATE), "1");
        // One toast per row, in the order of the list above.
        String[] toasts = {"没有更多内容了哦~", "无数据", "服务器内部错误"};
        for (int i = 0; i < 3; i++) {
            adapter.getView(i, null, rows(home)).findViewById(R.id.rl_video).performClick();
            awaitToast(toasts[i]);
            assertNull(LittleUtil.loadingDialog);
        }
        // Binding to port 0 and then closing gives a local port that nothing listens on, so the
        // request fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        tapLive(home, "新能源汽车展");
        awaitToast("网络错误");
        assertNull(LittleUtil.loadingDialog);
        assertNull(nextStarted());
    }

    /**
     * The live screen pushes to the first of several streams, polls every 10 s asking only for
     * tips newer than those shown, and stops on back.
     */
    @Test
    public void liveScreenAsksOnlyForNewerTipsAndStopsOnBack() throws Exception {
        boot();
        Gson gson = new Gson();
        Intent intent = new Intent()
                .putExtra("bundle", gson.fromJson("{id:'101',streams:['rtmp://127.0.0.1/live/a','rtmp://127.0.0.1/live/b']}",
                        ActivityDetailInfo.class))
                .putExtra("activity", gson.fromJson("{articleId:'101',title:'城市发展论坛'}", MyJoinActivityEntity.class));
        final HWCodecLiveActivity live = launch(HWCodecLiveActivity.class, intent);
        LiveStreamer streamer = (LiveStreamer) field(live, "liveStreamer");
        // With two streams in the detail, the first is the push url.
        assertEquals("rtmp://127.0.0.1/live/a", streamer.getUrl());
        final TextView tips = (TextView) live.findViewById(R.id.tv_director_tips);
        waitFor(new Condition() {
            public boolean met() {
                return visibleTexts(live).contains("在线人数：128") && tips.getText().length() > 0;
            }
        });
        String shown = tips.getText().toString();
        // a look at the activity counts a visit; the next poll, 10 s on, shows it and asks for tips after the newest
        new URL(server.baseUrl() + "activity/101/json").openStream().close();
        // A real second passes so the visit counted just now is in place before the poll is run.
        Thread.sleep(1100);
        // Moving the main looper clock 10 s on runs the next scheduled poll.
        advance(10000);
        waitFor(new Condition() {
            public boolean met() {
                return visibleTexts(live).contains("在线人数：129");
            }
        });
        // Gives any tips answer time to arrive; with no newer tips the text must stay the same.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
        assertEquals(shown, tips.getText().toString());
        live.onBackPressed();
        // Back stops the streamer and marks the status as ended before finishing.
        assertEquals(LiveStreamer.State.STOPPED, streamer.getState());
        assertEquals("直播已结束", ((TextView) live.findViewById(R.id.tv_live_status)).getText().toString());
        assertTrue(live.isFinishing());
    }

    /**
     * Opens the player on a 4 KB file of zeros; the speed array is an out parameter filled by the
     * swapped player.
     */
    private ActivityController<VideoPlayActivity> video(final float[] speed) throws Exception {
        boot();
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[4096]);
        Intent intent = new Intent(context(), VideoPlayActivity.class).putExtra("videoUrl", clip.toURI().toString());
        // Only create is run here, so the video view exists but has not started playing when its
        // player is swapped.
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).create();
        // the player the video view hands to its listeners keeps the speed it is set to
        Field player = VideoView.class.getDeclaredField("player");
        player.setAccessible(true);
        // The player field is private inside VideoView; this subclass records each speed the
        // screen sets in speed[0].
        player.set(controller.get().findViewById(R.id.clickplay_videoview), new MediaPlayer() {
            public void setPlaybackSpeed(float s) {
                speed[0] = s;
            }
        });
        // The rest of the lifecycle runs after the swap, so the screen sets its speed on the
        // recording player.
        controller.start().resume().visible();
        awaitPlaying(controller.get());
        return controller;
    }

    /** Waits until the player has loaded its source and plays. */
    private static void awaitPlaying(Activity activity) {
        final VideoView video = (VideoView) activity.findViewById(R.id.clickplay_videoview);
        waitFor(new Condition() {
            public boolean met() {
                return video.isPlaying();
            }
        });
    }

    /**
     * The full-screen toggle is the first child of the media controller, which is itself the first
     * child of rlMediaController.
     */
    private static void fullScreenButton(Activity video) {
        ViewGroup mediaController = (ViewGroup) ((ViewGroup) video.findViewById(R.id.rlMediaController)).getChildAt(0);
        mediaController.getChildAt(0).performClick();
    }

    /**
     * A video uploaded and reported for activity 101 is listed under the user's posts, and tapping
     * it opens a player that loads and plays it.
     */
    @Test
    public void videoTileOpensThePlayerThatLoadsAndPlays() throws Exception {
        context().getSharedPreferences("userDataInfo", Context.MODE_PRIVATE).edit()
                .putString("userDataInfo", "{\"id\":\"1\",\"nickname\":\"小明\"}").commit();
        boot();
        File clip = File.createTempFile("clip", ".mp4");
        // 300000 bytes is a real upload body; the url returned by the backend is what the report
        // and the player use.
        Files.write(clip.toPath(), new byte[300000]);
        final String[] url = new String[1];
        UploadFileManager.getInstance().upload("video", Arrays.asList(clip.getPath()), null, new UploadFileManager.CompleteFile() {
            public void sucess(List<PostFileUrl> urls, String type) {
                url[0] = urls.get(0).getUrl();
            }
        });
        waitFor(new Condition() {
            public boolean met() {
                return url[0] != null;
            }
        });
        // Posts the report that lists the uploaded video under activity 101 for user 1.
        PublishTest.download(server.baseUrl() + "liveReport/add", "aid", "101", "mid", "1", "type", "video",
                "fileUrls", "[{\"url\":\"" + url[0] + "\"}]");
        Intent mine = new Intent().putExtra("activity", new Gson().fromJson("{articleId:'101'}", MyJoinActivityEntity.class));
        ListView list = PublishTest.awaitItems(launch(MinePublishActivity.class, mine), R.id.lv_publishs, 1);
        PublishTest.click(PublishTest.row(list, 0).findViewById(R.id.video));
        Intent started = nextStarted();
        assertEquals(url[0], started.getStringExtra("videoUrl"));
        VideoPlayActivity activity = (VideoPlayActivity) follow(started);
        awaitPlaying(activity);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.load_rate)).getText().toString());
        // The rate text ends with two spaces after "kb/s".
        assertTrue(((TextView) activity.findViewById(R.id.download_rate)).getText().toString().matches("\\d+kb/s  "));
        assertEquals(Arrays.asList("返回"), visibleTexts(activity));

        // full screen toggles; back and the return button leave full screen first, then close
        fullScreenButton(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        fullScreenButton(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        fullScreenButton(activity);
        // Back in full screen only returns to portrait and keeps the screen open.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        fullScreenButton(activity);
        // The return button also leaves full screen first; only the second tap, in portrait,
        // finishes.
        activity.findViewById(R.id.iv_return).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_return).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks the speed set at start, the buffering spinner and texts, the return bar tied to the
     * media controller, and pausing.
     */
    @Test
    public void videoControlsAndBufferingBranches() throws Exception {
        float[] speed = {0};
        ActivityController<VideoPlayActivity> screen = video(speed);
        VideoPlayActivity activity = screen.get();
        // The screen sets normal speed, 1, on its player once started.
        assertEquals(1f, speed[0], 0f);
        VideoView video = (VideoView) activity.findViewById(R.id.clickplay_videoview);
        // buffering while playing pauses and shows the spinner with the rate and percent
        activity.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_progress).getVisibility());
        activity.onInfo(null, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 256);
        activity.onBufferingUpdate(null, 40);
        // While buffering, the rate and percent texts show before the return text, in view order.
        assertEquals(Arrays.asList("256kb/s  ", "40%", "返回"), visibleTexts(activity));
        // Buffering end resumes play and hides the rate and percent again.
        activity.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(video.isPlaying());
        assertEquals(Arrays.asList("返回"), visibleTexts(activity));
        // the return bar follows the media controller, shown and hidden by taps on the video
        View controller = ((ViewGroup) activity.findViewById(R.id.rlMediaController)).getChildAt(0);
        // A tap on the video shows the media controller and the return bar with it; the next tap
        // hides both.
        video.performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.return_layout).getVisibility());
        video.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.return_layout).getVisibility());
        // leaving the foreground pauses; buffering that starts while paused changes nothing
        screen.pause();
        assertFalse(video.isPlaying());
        activity.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.video_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_rate).getVisibility());
        // back in the small state closes
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
