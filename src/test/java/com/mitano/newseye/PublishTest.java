package com.mitano.newseye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlera.common.LocalAlbumImageHelperManager;
import com.dorlera.common.LocalImageHelper;
import com.dorlera.engine.upload.thread.RunnableHandler;
import com.dorlera.engine.upload.thread.ThreadPool;
import com.dorlera.engine.upload.thread.ThreadPoolRunable;
import com.dorlera.ui.LocalAlbumDetailBigPic;
import com.dorlera.ui.LocalAlbumSubmitBigPic;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitano.newseye.activity.MainHomeActivity;
import com.mitano.newseye.activity.PublishActivity;
import com.mitano.newseye.activity.VideoPlayActivity;
import com.mitano.newseye.util.LittleUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Publishing into an activity from its row on the home list, and the member's own posts. */
public class PublishTest extends AppCase {

    private static final String LINK = "http://127.0.0.1/report";
    private File camera2, trip, video;

    @Before
    public void putMediaOnDevice() throws Exception {
        LocalAlbumImageHelperManager.getInstance().clear();
        File root = Environment.getExternalStorageDirectory();
        File camera1 = image(new File(root, "DCIM/Camera/c1.jpg"), Color.RED);
        camera2 = image(new File(root, "DCIM/Camera/c2.jpg"), Color.GREEN);
        trip = image(new File(root, "Pictures/Trip/t1.png"), Color.BLUE);
        video = new File(root, "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        MediaStoreStandIn.register(new File[] {camera1, camera2, trip}, video);
    }

    private static File image(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Seed member 1 signed in; on the home list, the publish button of the row with this title. */
    private ActivityController<PublishActivity> openPublish(String title) {
        context().getSharedPreferences("userDataInfo", Context.MODE_PRIVATE).edit()
                .putString("userDataInfo", "{\"id\":\"1\",\"nickname\":\"小明\",\"email\":\"reporter@example.com\"}").commit();
        boot();
        MainHomeActivity home = launch(MainHomeActivity.class, null);
        ListView list = awaitItems(home, R.id.lv_activities, -1);
        for (int i = 0; i < items(list); i++) {
            if (title.equals(text(row(list, i), R.id.tv_title))) {
                click(row(list, i).findViewById(R.id.rl_content));
            }
        }
        Intent started = nextStarted();
        assertEquals(PublishActivity.class.getName(), started.getComponent().getClassName());
        return controller(PublishActivity.class, started);
    }

    /** Builds the screen a started intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(Intent started) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(cls, started).setup();
    }

    /** The laid-out item views of a grid or a list without headers. */
    static List<View> rows(AbsListView list) {
        idle();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The item view at index (headers left out), the list scrolled to it. */
    static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Items in a pull-to-refresh list, its loading header and footer left out. */
    static int items(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list of a pull-to-refresh list, once it holds {@code count} items (-1: any). */
    static ListView awaitItems(Activity a, int id, final int count) {
        final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        waitFor(new Condition() {
            public boolean met() {
                return count < 0 ? items(list) > 0 : items(list) == count;
            }
        });
        return list;
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The texts under a view, in view order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void publishesIntoActivity() throws Exception {
        ActivityController<PublishActivity> c = openPublish("城市发展论坛");
        final PublishActivity publish = c.get();
        // nothing written: nothing sent
        click(publish.findViewById(R.id.tv_send));
        awaitToast("发送内容不能为空");

        // the link needs both fields and a URL; each failure has its prompt
        click(publish.findViewById(R.id.rl_link));
        assertTrue(shown(publish, R.id.rl_txtlink) && !shown(publish, R.id.rl_published));
        assertEquals("输入的地址链接", prompt(publish));
        setText(publish, R.id.et_addresslink, LINK);
        assertEquals("输入的文字链接", prompt(publish));
        setText(publish, R.id.et_txtlink, "现场图集");
        setText(publish, R.id.et_addresslink, "127.0.0.1 report");
        assertEquals("输入的地址链接格式不正确", prompt(publish));
        setText(publish, R.id.et_addresslink, LINK);
        click(publish.findViewById(R.id.tv_trueLink));
        assertTrue(!shown(publish, R.id.rl_txtlink) && shown(publish, R.id.rl_link_content));
        assertEquals("现场图集", text(publish, R.id.link_content));

        // topics: the activity's own plus "无", which clears the pick
        assertEquals("[开幕式, 嘉宾演讲, 圆桌讨论, 无]", pickTopic(c, "开幕式").toString());
        assertTrue(shown(publish, R.id.rl_topic_content));
        assertEquals("开幕式", text(publish, R.id.topic_content));
        pickTopic(c, "无");
        assertFalse(shown(publish, R.id.rl_topic_content));
        pickTopic(c, "嘉宾演讲");
        assertEquals("嘉宾演讲", text(publish, R.id.topic_content));

        // photos: the add cell opens the album, all pictures first ("相机胶卷", camera tile at 0)
        GridView photos = (GridView) publish.findViewById(R.id.iv_add).findViewById(R.id.gridview);
        ActivityController<Activity> albumC = openAlbum(photos);
        final Activity album = albumC.get();
        final GridView grid = (GridView) album.findViewById(R.id.gridview);
        // a picture's cell shows the picture read from its file (8 x 6)
        final ImageView thumb = (ImageView) rows(grid).get(1).findViewById(R.id.imageView);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8);
        click(rows(grid).get(1).findViewById(R.id.checkbox));
        click(rows(grid).get(2).findViewById(R.id.checkbox));
        assertEquals("完成(2/9)", text(album, R.id.album_finish));
        // the preview shows the checked pictures big
        click(album.findViewById(R.id.preViewBtn));
        ActivityController<Activity> big = open(nextStarted());
        assertEquals("1/2|完成(2/9)", text(big.get(), R.id.header_bar_photo_count) + "|" + text(big.get(), R.id.header_finish));
        assertTrue(((CheckBox) big.get().findViewById(R.id.checkbox)).isChecked());
        click(big.get().findViewById(R.id.header_bar_photo_back));
        goBack(albumC, true, big);
        // the folder list: all pictures, then each folder by name; "Trip" holds one picture
        click(album.findViewById(R.id.allPicBtn));
        AbsListView folders = (AbsListView) album.findViewById(R.id.all_pic_folder_listview);
        assertEquals("[相机胶卷, Camera, Trip]", texts(folders).toString());
        click(rows(folders).get(2));
        waitFor(new Condition() {
            public boolean met() {
                return "Trip".equals(text(album, R.id.album_title)) && grid.getAdapter().getCount() == 1;
            }
        });
        // its picture seen big and finished from there: it is checked and the album closes
        click(rows(grid).get(0).findViewById(R.id.imageView));
        big = open(nextStarted());
        assertEquals("1/1", text(big.get(), R.id.header_bar_photo_count));
        click(big.get().findViewById(R.id.header_finish));
        goBack(albumC, true, big);
        goBack(c, false, albumC);
        assertFalse(shown(publish, R.id.tv_addphoto));
        assertEquals(4, rows(photos).size());

        // a picture viewed big and deleted there
        click(rows(photos).get(0));
        ActivityController<Activity> submit = open(nextStarted());
        assertEquals("1/3", text(submit.get(), R.id.header_bar_photo_count));
        click(submit.get().findViewById(R.id.header_bar_photo_delete));
        assertEquals("1/2", text(submit.get(), R.id.header_bar_photo_count));
        click(submit.get().findViewById(R.id.header_bar_photo_back));
        goBack(c, true, submit);
        assertEquals(3, rows(photos).size());

        // send: the pictures are uploaded and published with text, topic and link
        setText(publish, R.id.et_publish, "嘉宾陆续入场");
        JsonObject post = send(publish, 1);
        assertEquals("image|嘉宾陆续入场|嘉宾演讲|现场图集|" + LINK,
                fields(post, "type", "content", "talkName", "articleTitle", "articleUrl"));
        JsonArray images = post.getAsJsonArray("images");
        assertEquals(2, images.size());
        assertArrayEquals(Files.readAllBytes(camera2.toPath()), download(fields(images.get(0).getAsJsonObject(), "imageUrl")));
        assertArrayEquals(Files.readAllBytes(trip.toPath()), download(fields(images.get(1).getAsJsonObject(), "imageUrl")));
        // joined and last joined
        SharedPreferences joined = context().getSharedPreferences("activity", Context.MODE_PRIVATE);
        assertEquals("101", joined.getString("lastActivityId1", ""));
        assertTrue(joined.getLong("lastActivityTime1", 0) > System.currentTimeMillis() - 60000);
        JsonArray list = JsonParser.parseString(joined.getString("joinlist1", "")).getAsJsonArray();
        assertEquals("101|城市发展论坛", fields(list.get(0).getAsJsonObject(), "articleId", "title"));
        // the form is empty again and the screen stays
        assertEquals("", text(publish, R.id.et_publish));
        assertFalse(shown(publish, R.id.rl_topic_content) || shown(publish, R.id.rl_link_content));
        assertTrue(shown(publish, R.id.tv_addphoto));
        assertEquals(1, rows(photos).size());
        assertFalse(publish.isFinishing());

        // a picture picked, then a video: the video replaces it and is what is sent
        albumC = openAlbum(photos);
        click(rows((GridView) albumC.get().findViewById(R.id.gridview)).get(1).findViewById(R.id.checkbox));
        click(albumC.get().findViewById(R.id.album_finish));
        goBack(c, false, albumC);
        assertEquals(2, rows(photos).size());
        pickVideo(c, "[clip.mp4, " + video.getPath() + "]");
        assertTrue(!shown(publish, R.id.rl_addphoto) && shown(publish, R.id.rl_addvideo) && shown(publish, R.id.iv_videodelet));
        setText(publish, R.id.et_publish, "入场视频");
        post = send(publish, 2);
        assertEquals("video|入场视频|0", fields(post, "type", "content") + "|" + post.getAsJsonArray("images").size());
        assertArrayEquals(Files.readAllBytes(video.toPath()), download(fields(post, "videoUrl")));
        assertEquals(1, JsonParser.parseString(joined.getString("joinlist1", "")).getAsJsonArray().size());

        // cancel asks first
        click(publish.findViewById(R.id.tv_cancel));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消发布？", text(ask.getWindow().getDecorView(), R.id.tv_dialog_message));
        click(ask.findViewById(R.id.tv_dialog_cancel));
        assertFalse(ask.isShowing() || publish.isFinishing());
        click(publish.findViewById(R.id.tv_cancel));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        assertTrue(publish.isFinishing());
    }

    /** Taps the add cell of the photo grid; gives the album once it lists all pictures. */
    private static ActivityController<Activity> openAlbum(GridView photos) throws Exception {
        click(rows(photos).get(photos.getChildCount() - 1));
        ActivityController<Activity> album = open(nextStarted());
        final GridView grid = (GridView) album.get().findViewById(R.id.gridview);
        waitFor(new Condition() {
            public boolean met() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        return album;
    }

    /** Opens the video list (whose texts are checked) and picks the first one. */
    private static void pickVideo(ActivityController<PublishActivity> c, String texts) throws Exception {
        click(c.get().findViewById(R.id.rl_videopublish));
        ActivityController<Activity> videos = open(nextStarted());
        AbsListView list = (AbsListView) videos.get().findViewById(R.id.lv_videos);
        assertEquals(texts, texts(list).toString());
        list.performItemClick(rows(list).get(0), 0, 0);
        goBack(c, true, videos);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The values of a JSON object's keys, joined by "|". */
    private static String fields(JsonObject o, String... keys) {
        StringBuilder b = new StringBuilder(o.get(keys[0]).getAsString());
        for (int i = 1; i < keys.length; i++) {
            b.append('|').append(o.get(keys[i]).getAsString());
        }
        return b.toString();
    }

    /** The posts the backend holds for the activity and member, newest first. */
    private JsonArray posts(String aid, String mid) {
        JsonObject answer = JsonParser.parseString(http("activity/" + aid + "/member/" + mid + "/contents/json")).getAsJsonObject();
        return answer.get("code").getAsInt() == 1 ? new JsonArray()
                : answer.getAsJsonObject("data").getAsJsonObject("List").getAsJsonArray("tablelist");
    }

    /** A request to the backend stand-in: GET, or POST of form fields (name, value, ...). */
    private String http(String path, String... form) {
        return new String(download(server.baseUrl() + path, form), StandardCharsets.UTF_8);
    }

    static byte[] download(String url, String... form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] data = new byte[connection.getContentLength()];
            new DataInputStream(connection.getInputStream()).readFully(data);
            return data;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a topic on the topic screen; gives the topics listed. */
    private List<String> pickTopic(ActivityController<PublishActivity> c, String topic) throws Exception {
        click(c.get().findViewById(R.id.rl_topic));
        ActivityController<Activity> topics = open(nextStarted());
        ListView list = awaitItems(topics.get(), R.id.lv_topic, -1);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items(list); i++) {
            names.add(texts(row(list, i)).get(0));
        }
        View row = row(list, names.indexOf(topic));
        list.performItemClick(row, list.getPositionForView(row), 0);
        goBack(c, true, topics);
        return names;
    }

    /** A started screen has closed: its result (if asked for) goes to the screen below, which resumes. */
    private static void goBack(ActivityController<? extends Activity> below, boolean forResult, ActivityController<? extends Activity> closed) {
        idle();
        assertTrue(closed.get().isFinishing());
        below.pause();
        if (forResult) {
            Activity child = closed.get();
            shadowOf(below.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        below.resume();
        closed.pause().stop().destroy();
        idle();
    }

    @Test
    public void managesOwnPosts() throws Exception {
        String base = server.baseUrl() + "files/";
        String other = JsonParser.parseString(http("member/", "nickname", "小红", "openid", "wx-2", "loginType", "wechat"))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("info").get("id").getAsString();
        addPost("101", "1", "image", "开幕了", "开幕式", "现场图集", base + "banner-101.png", base + "banner-102.png");
        addPost("101", other, "text", "别人的", "", "");
        addPost("102", "1", "text", "汽车展", "", "");
        addPost("101", "1", "image", "主会场", "", "", base + "banner-101.png");
        addPost("101", "1", "video", "入场视频", "", "", base + "clip.mp4");

        click(openPublish("城市发展论坛").get().findViewById(R.id.rl_published));
        ActivityController<Activity> mineC = open(nextStarted());
        final Activity mine = mineC.get();
        final ListView list = awaitItems(mine, R.id.lv_publishs, 3);
        // this member's posts in this activity, newest first
        assertEquals("[入场视频, 主会场, # 开幕式 #开幕了[:emoji]link现场图集]", titles(list).toString());

        // a video opens the app's player
        click(row(list, 0).findViewById(R.id.video));
        Intent player = nextStarted();
        assertEquals(VideoPlayActivity.class.getName() + " " + base + "clip.mp4",
                player.getComponent().getClassName() + " " + player.getStringExtra("videoUrl"));
        // a single picture opens the big-picture viewer, without delete
        click(row(list, 1).findViewById(R.id.picture));
        ActivityController<Activity> big = open(nextStarted());
        assertEquals("1/1", text(big.get(), R.id.header_bar_photo_count));
        assertFalse(shown(big.get(), R.id.header_bar_photo_delete));
        click(big.get().findViewById(R.id.header_bar_photo_back));
        goBack(mineC, false, big);
        awaitItems(mine, R.id.lv_publishs, 3);
        // a picture of several opens the viewer at that picture, with all of them
        GridView grid = (GridView) row(list, 2).findViewById(R.id.pictures);
        grid.performItemClick(rows(grid).get(1), 1, 1);
        big = open(nextStarted());
        assertEquals("2/2", text(big.get(), R.id.header_bar_photo_count));
        ViewPager pager = (ViewPager) big.get().findViewById(R.id.photoview_viewpager_id);
        assertEquals("1 of 2", pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        click(big.get().findViewById(R.id.header_bar_photo_back));
        goBack(mineC, false, big);
        awaitItems(mine, R.id.lv_publishs, 3);

        // edit: the post's text, topic, link and pictures; saving updates it (text cut at "[piclink]") and closes
        click(row(list, 2).findViewById(R.id.rl_video));
        ActivityController<Activity> editC = open(nextStarted());
        Activity edit = editC.get();
        assertEquals("开幕了|开幕式|现场图集|保存", text(edit, R.id.et_publish) + "|" + text(edit, R.id.topic_content) + "|"
                + text(edit, R.id.link_content) + "|" + text(edit, R.id.tv_send));
        List<View> pictures = rows((GridView) edit.findViewById(R.id.iv_add).findViewById(R.id.gridview));
        assertEquals(2, pictures.size());
        assertFalse(pictures.get(0).findViewById(R.id.iv_videodelet).getVisibility() == View.VISIBLE);
        setText(edit, R.id.et_publish, "开幕了，人很多[piclink]现场图集");
        click(edit.findViewById(R.id.tv_send));
        waitFor(new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        JsonObject saved = posts("101", "1").get(2).getAsJsonObject();
        assertEquals("开幕了，人很多|开幕式|现场图集|" + LINK + "|2",
                fields(saved, "content", "talkName", "articleTitle", "articleUrl") + "|" + saved.getAsJsonArray("images").size());
        assertFalse(edit.isFinishing());
        // the dialog's second, in wall time too: the list's GET answers are cached for a second
        Thread.sleep(1000);
        advance(1000);
        goBack(mineC, false, editC);
        awaitItems(mine, R.id.lv_publishs, 3);
        assertEquals("# 开幕式 #开幕了，人很多[:emoji]link现场图集", titles(list).get(2));

        // delete asks first; the last one gone shows the no-data view
        click(row(list, 0).findViewById(R.id.rl_content));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条发布内容吗？", text(ask.getWindow().getDecorView(), R.id.tv_dialog_message));
        click(ask.findViewById(R.id.tv_dialog_cancel));
        assertEquals(3, posts("101", "1").size());
        for (int left = 2; left >= 0; left--) {
            click(row(list, 0).findViewById(R.id.rl_content));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
            awaitItems(mine, R.id.lv_publishs, left);
            assertEquals(left, posts("101", "1").size());
            assertEquals(left == 0, shown(mine, R.id.rl_no_data));
        }
        assertEquals(1, posts("101", other).size());
    }

    @Test
    public void sendingRulesAndPostText() throws Exception {
        // already joined: another activity, and this one under an old title
        SharedPreferences joined = context().getSharedPreferences("activity", Context.MODE_PRIVATE);
        joined.edit().putString("joinlist1", "[{\"articleId\":\"102\",\"title\":\"新能源汽车展\"},"
                + "{\"articleId\":\"101\",\"title\":\"旧标题\"}]").putString("lastActivityId1", "102").commit();
        ActivityController<PublishActivity> c = openPublish("城市发展论坛");
        PublishActivity publish = c.get();

        // a link alone is sent as text with no content; the joined entry is updated in place
        link(publish, "现场图集");
        assertEquals("text||现场图集", fields(send(publish, 1), "type", "content", "articleTitle"));
        JsonArray list = JsonParser.parseString(joined.getString("joinlist1", "")).getAsJsonArray();
        assertEquals(2, list.size());
        assertEquals("102", fields(list.get(0).getAsJsonObject(), "articleId"));
        assertEquals("101|城市发展论坛|" + server.baseUrl() + "files/banner-101.png",
                fields(list.get(1).getAsJsonObject(), "articleId", "title", "banner"));
        assertEquals("101", joined.getString("lastActivityId1", ""));

        // text is cut at "[piclink]"
        setText(publish, R.id.et_publish, "你好[piclink]尾巴");
        assertEquals("text|你好|", fields(send(publish, 2), "type", "content", "articleTitle"));
        // no answer: the loading dialog closes and the text stays
        pointAt("http://127.0.0.1:1/");
        setText(publish, R.id.et_publish, "再试");
        click(publish.findViewById(R.id.tv_send));
        awaitToast("网络错误");
        assertTrue(LittleUtil.loadingDialog == null && "再试".equals(text(publish, R.id.et_publish)));
        pointAt(server.baseUrl());
        // text, topic and link go together
        pickTopic(c, "圆桌讨论");
        link(publish, "回放");
        setText(publish, R.id.et_publish, "视频");
        assertEquals("text|视频|圆桌讨论|回放", fields(send(publish, 3), "type", "content", "talkName", "articleTitle"));

        // a link title without an address shows no link
        http("liveReport/add", "aid", "101", "mid", "1", "type", "text", "content", "无址", "articleTitle", "标题");
        // the posts read "# topic #", text, then the link icon over the marker and the link over icon and title
        click(publish.findViewById(R.id.rl_published));
        ListView mine = awaitItems(open(nextStarted()).get(), R.id.lv_publishs, 4);
        assertEquals("[无址, # 圆桌讨论 #视频[:emoji]link回放, 你好, [:emoji]link现场图集]", titles(mine).toString());
        assertEquals("[]", spans(row(mine, 0)));
        assertEquals("[icon 10-22, " + LINK + " 10-24]", spans(row(mine, 1)));
        assertEquals("[]", spans(row(mine, 2)));
        assertEquals("[icon 0-12, " + LINK + " 0-16]", spans(row(mine, 3)));
    }

    @Test
    public void albumScanWaitsForStorageAndBigPicturesKeepTheirPicture() throws Exception {
        // no media store yet (storage away): nothing found, and a later scan still runs
        ShadowContentResolver.reset();
        LocalImageHelper helper = LocalAlbumImageHelperManager.getInstance().createIfNotExsitAndGetHelper("photo");
        helper.initImage();
        MediaStoreStandIn.register(new File[] {camera2, trip});
        helper.initImage();
        assertEquals(3, helper.getFolder("相机胶卷").size());
        // the camera roll seen big from c2; a key other than back, then the next picture checked
        helper.setMaxsize(9);
        boot();
        Activity big = controller(LocalAlbumDetailBigPic.class,
                new Intent().putExtra("local_folder_name", "相机胶卷").putExtra("index", 1)).get();
        big.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ((ViewPager) big.findViewById(R.id.photoview_viewpager_id)).setCurrentItem(1);
        click(big.findViewById(R.id.checkbox));
        assertEquals(trip.getPath(), helper.getCheckedItems().get(0).getOriginalUri());
        // the checked picture in the submit viewer, turned with the device
        LocalAlbumSubmitBigPic.files = helper.getCheckedItems();
        ActivityController<LocalAlbumSubmitBigPic> submit = controller(LocalAlbumSubmitBigPic.class,
                new Intent().putExtra("index", 0));
        submit.recreate();
        assertEquals("1/1", text(submit.get(), R.id.header_bar_photo_count));
    }

    @Test
    public void uploadPoolGrowsCancelsQueuedTasksAndEndsRejectedOnes() throws Exception {
        final AtomicInteger started = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        ThreadPoolRunable task = new ThreadPoolRunable() {
            public void run() {
                started.incrementAndGet();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            public RunnableHandler cancel() {
                return null;
            }
        };
        // grown to six: six run at once, and a seventh waits until it is cancelled
        ThreadPool pool = new ThreadPool() {};
        pool.setCorePoolSize(6);
        for (int i = 0; i < 6; i++) {
            pool.addTask(task);
        }
        RunnableHandler queued = pool.addTask(task);
        waitFor(new Condition() {
            public boolean met() {
                return started.get() == 6;
            }
        });
        assertTrue(queued.cancel());
        assertEquals(0, pool.getAllTask().size());
        // six busy and 200 waiting: one more is refused, and its future ends
        for (int i = 0; i < 200; i++) {
            pool.addTask(task);
        }
        Field future = RunnableHandler.class.getDeclaredField("future");
        future.setAccessible(true);
        assertTrue(((Future<?>) future.get(pool.addTask(task))).isDone());
        release.countDown();
    }

    /** Adds a link (LINK) with the given title through the link editor. */
    private static void link(Activity publish, String title) {
        click(publish.findViewById(R.id.rl_link));
        setText(publish, R.id.et_txtlink, title);
        setText(publish, R.id.et_addresslink, LINK);
        click(publish.findViewById(R.id.tv_trueLink));
    }

    /** Taps send; after the success dialog has come and gone, gives the newest of the {@code count} posts. */
    private JsonObject send(Activity publish, final int count) {
        click(publish.findViewById(R.id.tv_send));
        waitFor(new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("[发布成功]", texts(done.getWindow().getDecorView()).toString());
        advance(1000);
        assertFalse(done.isShowing());
        JsonArray posts = posts("101", "1");
        assertEquals(count, posts.size());
        return posts.get(0).getAsJsonObject();
    }

    /** The link icon and URL spans of a post row's text. */
    private static String spans(View row) {
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tv_title)).getText();
        List<String> found = new ArrayList<String>();
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            String range = text.getSpanStart(span) + "-" + text.getSpanEnd(span);
            if (span instanceof ImageSpan) {
                found.add("icon " + range);
            } else if (span instanceof URLSpan) {
                found.add(((URLSpan) span).getURL() + " " + range);
            }
        }
        return found.toString();
    }

    private void addPost(String aid, String mid, String type, String content, String topic, String title, String... urls) {
        StringBuilder files = new StringBuilder();
        for (String url : urls) {
            files.append(files.length() == 0 ? "" : ",").append("{\"url\":\"").append(url).append("\"}");
        }
        http("liveReport/add", "token", "t", "aid", aid, "mid", mid, "type", type, "fileUrls", "[" + files + "]",
                "content", content, "talkName", topic, "articleTitle", title,
                "articleUrl", title.isEmpty() ? "" : LINK);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items(list); i++) {
            titles.add(text(row(list, i), R.id.tv_title));
        }
        return titles;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the link's confirm button and returns the prompt it shows (and closes it). */
    private static String prompt(Activity a) {
        click(a.findViewById(R.id.tv_trueLink));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.tv_prompt_message)).getText().toString();
        click(dialog.findViewById(R.id.tv_prompt_confirm));
        assertFalse(dialog.isShowing());
        return message;
    }
}
