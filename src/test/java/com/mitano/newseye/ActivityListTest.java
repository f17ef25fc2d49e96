/*
 * Robolectric tests of the home screen's activity list, run against the server from AppCase. Each
 * test saves a signed-in user in the "userDataInfo" preferences, boots, starts MainHomeActivity,
 * and then waits until the adapter holds the expected number of rows and refreshing has stopped.
 * Joining an activity is simulated by writing per-user id and time keys to the "activity"
 * preferences. The tests expect the joined activity to move to the top and be marked only within
 * three days of joining. Interaction uses real touch events, item clicks and button clicks, and
 * started intents are read back with nextStarted.
 */
package com.mitano.newseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitano.newseye.activity.MainHomeActivity;
import com.mitano.newseye.activity.MineActivity;
import com.mitano.newseye.activity.WebBaseActivity;
import com.mitano.newseye.adapter.ActivitiesAdapter;
import com.mitano.newseye.bean.ActivityEntity;
import com.mitano.newseye.dialog.CommonPromptMessage;
import com.mitano.newseye.dialog.CommonYesOrNoDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The activity list on MainHomeActivity, WebBaseActivity, and sharing an activity. */
public class ActivityListTest extends AppCase {

    /**
     * 86,400,000 ms, used to place join times whole days in the past.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Saves the signed-in user (as log-in does) and starts MainHomeActivity above BootActivity. */
    private ActivityController<MainHomeActivity> start(String userId) {
        // The stored JSON carries the user id, which selects which join records below apply.
        context().getSharedPreferences("userDataInfo", Context.MODE_PRIVATE).edit()
                .putString("userDataInfo", "{\"id\":\"" + userId + "\",\"nickname\":\"小明\"}").commit();
        boot();
        return controller(MainHomeActivity.class, new Intent());
    }

    private MainHomeActivity home(String userId, int rows) {
        MainHomeActivity home = start(userId).get();
        awaitRows(home, rows);
        return home;
    }

    /** What PublishActivity saves when the user joins an activity. */
    private static void joined(String userId, String articleId, long time) {
        context().getSharedPreferences("activity", Context.MODE_PRIVATE).edit()
                .putString("lastActivityId" + userId, articleId).putLong("lastActivityTime" + userId, time).commit();
    }

    private static PullToRefreshListView list(Activity home) {
        return (PullToRefreshListView) home.findViewById(R.id.lv_activities);
    }

    private static ActivitiesAdapter adapter(Activity home) {
        // The ListView wraps the app's adapter in a HeaderViewListAdapter because of the refresh
        // header, so it has to be unwrapped.
        return (ActivitiesAdapter) ((HeaderViewListAdapter) list(home).getRefreshableView().getAdapter())
                .getWrappedAdapter();
    }

    private static void awaitRows(final Activity home, final int rows) {
        waitFor(new Condition() {
            public boolean met() {
                // The count alone is not enough, since a pull-down empties and refills the adapter
                // while refreshing, so refreshing must also have stopped.
                return adapter(home) != null && adapter(home).getCount() == rows && !list(home).isRefreshing();
            }
        });
        advance(50);
    }

    /** Article ids in list order. */
    private static List<String> ids(Activity home) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter(home).getCount(); i++) {
            ids.add(((ActivityEntity) adapter(home).getItem(i)).getArticleId());
        }
        return ids;
    }

    /** The laid-out row of list index i (the refresh header is list position 0). */
    private static View row(Activity home, int i) {
        ListView lv = list(home).getRefreshableView();
        // List index i sits at adapter position i+1 behind the header. Subtracting the first
        // visible position turns that into a ListView child, so index 1 with first visible 0 is
        // child 2.
        View row = lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
        assertNotNull("row " + i, row);
        return row;
    }

    private static boolean marked(Activity home, int i) {
        // iv_status_doing is the in-progress mark the tests expect on the activity the user
        // joined.
        return row(home, i).findViewById(R.id.iv_status_doing).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(PullToRefreshListView ptr) {
        pull(ptr, 1);
    }

    /** A finger pulling the list from its top down (sign 1) or from its bottom up (sign -1), and letting go. */
    private static void pull(PullToRefreshListView ptr, int sign) {
        float x = ptr.getWidth() / 2f;
        // Four y values: a start near the edge, one just past the touch slop so the gesture counts
        // as a drag, then further, ending a full list height away so the pull goes far enough to
        // trigger a refresh.
        float[] ys = {10, 12 + ViewConfiguration.get(ptr.getContext()).getScaledTouchSlop(), 60, 60 + ptr.getHeight()};
        for (int i = 0; sign < 0 && i < ys.length; i++) {
            // For sign -1 each y is mirrored from the bottom edge. With height 800, 10 becomes
            // 790, so the same motion runs upward.
            ys[i] = ptr.getHeight() - ys[i];
        }
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            // Moves are 10 ms apart, at 10, 20 and 30 ms, before the UP at 50 ms.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        // UP comes at the last move's position, so release adds no further distance.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, ys[3], 0));
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private String url(String file) {
        // Share pages and images of the rows are expected under this path of the test server.
        return server.baseUrl() + "files/" + file;
    }

    @Test
    public void listShowsActivitiesAndLeadsOn() {
        MainHomeActivity home = home("1", 2);
        assertEquals(View.GONE, home.findViewById(R.id.rl_no_data).getVisibility());
        DisplayMetrics screen = new DisplayMetrics();
        home.getWindowManager().getDefaultDisplay().getMetrics(screen);
        int width = screen.widthPixels;
        View first = row(home, 0);
        assertEquals("城市发展论坛", text(first, R.id.tv_title));
        assertEquals("直播中", text(first, R.id.tv_status));
        // Pictures span the screen width. Their height is scaled to a 750-wide shape:
        // width·340/750 here (1080 gives 489) and width·400/750 for the second row.
        assertEquals(width, first.findViewById(R.id.iv_picture).getLayoutParams().width);
        assertEquals(width * 340 / 750, first.findViewById(R.id.iv_picture).getLayoutParams().height);
        View second = row(home, 1);
        assertEquals("新能源汽车展", text(second, R.id.tv_title));
        // An upcoming activity shows 预告 followed by its start time in the MM月dd日 HH:mm form.
        assertEquals("预告  07月01日 10:00", text(second, R.id.tv_status));
        assertEquals(width * 400 / 750, second.findViewById(R.id.iv_picture).getLayoutParams().height);
        assertFalse(marked(home, 0) || marked(home, 1));

        // a tap opens the page with the row's share data
        ListView lv = list(home).getRefreshableView();
        // Position 2 because the refresh header takes position 0, so row index 1 is list position
        // 2.
        lv.performItemClick(second, 2, 0);
        Intent web = nextStarted();
        assertEquals(WebBaseActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url("share-102.html"), web.getStringExtra(WebBaseActivity.URL_KEY));
        assertEquals("新能源汽车展", web.getStringExtra("title"));
        assertEquals(url("banner-102.png"), web.getStringExtra("image"));
        assertEquals("新能源汽车展即将开幕", web.getStringExtra("content"));

        home.findViewById(R.id.iv_user_info).performClick();
        // The user icon opens MineActivity.
        assertEquals(MineActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the user joins 102 (as publishing does); pulling down reloads and puts it on top, marked
        joined("1", "102", System.currentTimeMillis());
        // A pull-down empties the adapter at once while refreshing, which the zero count checks,
        // and then reloads.
        pullDown(list(home));
        assertTrue(list(home).isRefreshing());
        assertEquals(0, adapter(home).getCount());
        awaitRows(home, 2);
        assertEquals("[102, 101]", ids(home).toString());
        assertTrue(marked(home, 0));
        assertFalse(marked(home, 1));

        // back asks first (confirming would end the process); cancelling stays
        home.onBackPressed();
        // Back shows the yes-or-no dialog rather than leaving straight away.
        Dialog exit = shownDialog();
        assertTrue(exit instanceof CommonYesOrNoDialog);
        assertEquals("确定退出应用吗？", text(exit.getWindow().getDecorView(), R.id.tv_dialog_message));
        exit.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel closes the dialog and leaves the activity running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void noActivitiesOrNoServerShowTheirState() throws Exception {
        // User 77 is expected to get no activities, so the empty state and the 无数据 toast appear.
        MainHomeActivity home = start("77").get();
        awaitToast("无数据");
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_data).getVisibility());
        assertTrue(visibleTexts(home).contains("暂无活动发布"));
        assertEquals(0, adapter(home).getCount());

        // a failed request ends the refresh and says so
        pointAt("http://127.0.0.1:1/");
        // Requests now go to port 1 on the loopback address, where nothing is expected to listen,
        // so the refresh must fail.
        pullDown(list(home));
        awaitToast("网络错误");
        assertFalse(list(home).isRefreshing());
    }

    @Test
    public void webPageLoadsSharesAndCloses() {
        MainHomeActivity home = home("1", 2);
        // Position 1 is row index 0 behind the header.
        list(home).getRefreshableView().performItemClick(row(home, 0), 1, 0);
        WebBaseActivity web = (WebBaseActivity) follow();
        assertEquals(url("share-101.html"), shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals("城市发展论坛", text(web.getWindow().getDecorView(), R.id.tv_web_title));
        web.findViewById(R.id.tv_web_share).performClick();
        shownDialog().findViewById(R.id.ll_copy).performClick();
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy entry puts the share URL on the clipboard as a URI item, which getUri reads
        // back.
        assertEquals(url("share-101.html"), clip.getPrimaryClip().getItemAt(0).getUri().toString());
        web.findViewById(R.id.tv_web_back).performClick();
        assertTrue(web.isFinishing());

        // without share data there is no share button
        Intent plain = new Intent();
        plain.putExtra(WebBaseActivity.URL_KEY, url("share-103.html"));
        // Started with only a URL and none of the title, image or content extras.
        WebBaseActivity bare = launch(WebBaseActivity.class, plain);
        assertEquals(url("share-103.html"), shadowOf((WebView) bare.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals(View.GONE, bare.findViewById(R.id.tv_web_share).getVisibility());
    }

    @Test
    public void rowShareEachPlatformSystemAndCopy() {
        MainHomeActivity home = home("1", 2);
        View share = row(home, 1).findViewById(R.id.rl_share);
        // Every share entry is tried from a fresh dialog. ShadowToast.reset clears earlier toasts
        // so that each awaitToast sees only this entry's 分享成功.
        int[] platforms = {R.id.ll_wechat, R.id.ll_wechat_moments, R.id.ll_weibo, R.id.ll_qq, R.id.ll_facebook,
                R.id.ll_twitter, R.id.ll_message, R.id.ll_email};
        for (int entry : platforms) {
            ShadowToast.reset();
            share.performClick();
            Dialog dialog = shownDialog();
            dialog.findViewById(entry).performClick();
            // Choosing an entry must close the share dialog.
            assertFalse(dialog.isShowing());
            awaitToast("分享成功");
        }

        share.performClick();
        shownDialog().findViewById(R.id.ll_system).performClick();
        // The system entry starts a chooser that wraps an ACTION_SEND text intent carrying the
        // row's title and content.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("新能源汽车展", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("新能源汽车展即将开幕", send.getStringExtra(Intent.EXTRA_TEXT));

        share.performClick();
        shownDialog().findViewById(R.id.ll_copy).performClick();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url("share-102.html"), clip.getPrimaryClip().getItemAt(0).getUri().toString());
        // Copying also shows a prompt dialog, which must now be the latest dialog.
        Dialog said = shownDialog();
        assertTrue(said instanceof CommonPromptMessage);
        assertEquals("已成功复制到剪切板", text(said.getWindow().getDecorView(), R.id.tv_prompt_message));
    }

    /** A member stored by the server without a list of its own takes part in every activity. */
    private String newMember() throws Exception {
        // Posts form-encoded fields directly to the server's member endpoint, bypassing the app,
        // and reads the new id from data.info.id in the JSON reply.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "member/").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write("openid=wx-new&nickname=new".getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = conn.getInputStream();
        // The \A delimiter makes next() return the whole stream as one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("info")
                .get("id").getAsString();
    }

    /** Reloads as the screen does whenever it comes back into view. */
    private static void comeBack(ActivityController<MainHomeActivity> home, int rows) {
        // Pausing and then resuming triggers the reload that each comeBack waits for.
        home.pause().resume();
        awaitRows(home.get(), rows);
    }

    @Test
    @Config(qualifiers = "h1000dp") // all three rows laid out in full
    public void lastJoinedActivityMovesToTopKeepingTheOthersInOrder() throws Exception {
        String id = newMember();
        ActivityController<MainHomeActivity> c = start(id);
        MainHomeActivity home = c.get();
        // A new member sees all three activities in server order.
        awaitRows(home, 3);
        assertEquals("[101, 102, 103]", ids(home).toString());

        // A join one day old is within three days, so 103 moves to the top and the others keep
        // their order.
        joined(id, "103", System.currentTimeMillis() - DAY);
        comeBack(c, 3);
        assertEquals("[103, 101, 102]", ids(home).toString());
        assertTrue(marked(home, 0));
        assertFalse(marked(home, 1) || marked(home, 2));
        // without a banner the row keeps the 750:340 shape
        assertEquals(row(home, 0).findViewById(R.id.iv_picture).getLayoutParams().width * 340 / 750,
                row(home, 0).findViewById(R.id.iv_picture).getLayoutParams().height);

        // another account's record and an activity no longer listed change nothing
        context().getSharedPreferences("activity", Context.MODE_PRIVATE).edit().clear().commit();
        // After the records are cleared, a join stored for user 1 does not apply to this member.
        joined("1", "102", System.currentTimeMillis());
        comeBack(c, 3);
        assertEquals("[101, 102, 103]", ids(home).toString());
        // A joined id that is not in the list leaves the order and the marks unchanged.
        joined(id, "999", System.currentTimeMillis());
        comeBack(c, 3);
        assertEquals("[101, 102, 103]", ids(home).toString());
        assertFalse(marked(home, 0) || marked(home, 1) || marked(home, 2));

        // pulling up at the end asks for the next page; rows already listed are not added again
        pull(list(home), -1);
        // Pulling up from the bottom starts a next-page load. Any row from that page that is
        // already listed is dropped, so the count stays 3.
        assertTrue(list(home).isRefreshing());
        awaitRows(home, 3);
        assertEquals("[101, 102, 103]", ids(home).toString());
    }

    @Test
    public void inProgressOnlyWithinThreeDaysOfJoining() {
        ActivityController<MainHomeActivity> c = start("1");
        MainHomeActivity home = c.get();
        awaitRows(home, 2);

        // One minute short of three days still counts as in progress. One minute past, below, no
        // longer does.
        joined("1", "102", System.currentTimeMillis() - 3 * DAY + 60000);
        comeBack(c, 2);
        assertEquals("[102, 101]", ids(home).toString());
        assertTrue(marked(home, 0));

        joined("1", "102", System.currentTimeMillis() - 3 * DAY - 60000);
        comeBack(c, 2);
        // Outside the window 102 goes back to its server position, unmarked.
        assertEquals("[101, 102]", ids(home).toString());
        assertFalse(marked(home, 1));

        // With the id left but no time stored, the record is ignored.
        context().getSharedPreferences("activity", Context.MODE_PRIVATE).edit()
                .remove("lastActivityTime1").commit();
        comeBack(c, 2);
        assertEquals("[101, 102]", ids(home).toString());
        assertFalse(marked(home, 1));
    }

    @Test
    public void aPageAnsweredTwiceAddsNoDuplicateRows() {
        // A one-element array so the anonymous observer can increment it.
        final int[] changes = {0};
        ActivityController<MainHomeActivity> c;
        // the server answers nothing until both loads (start, and the screen coming back) are asked for
        synchronized (server) {
            // Both loads are requested while the server object's monitor is held. Both answers for
            // the same page arrive only after the block ends.
            c = start("1");
            adapter(c.get()).registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    changes[0]++;
                }
            });
            c.pause().resume();
        }
        waitFor(new Condition() {
            public boolean met() {
                // Waits for three data-set changes, then checks that both answers together left
                // each id listed once.
                return changes[0] == 3;
            }
        });
        assertEquals("[101, 102]", ids(c.get()).toString());
    }
}
