/*
 * Drives the profile screens through Robolectric against the test server. Each test signs the seed
 * member in by posting to the server's login endpoint and storing the answer in the userDataInfo
 * preferences. It then reaches MineActivity from MainHomeActivity, or launches UserInfoSetActivity
 * directly, and taps views and answers dialogs and started activities by hand. Gallery, camera and
 * crop results are fed back through shadowOf(...).receiveResult with real PNG files, and
 * MediaStoreStandIn answers the platform's scan of the camera output. Outcomes are checked on
 * screen, in toasts and prompts, in stored preferences, and by logging in again to read what the
 * server now holds.
 */
package com.mitano.newseye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitano.newseye.activity.BootActivity;
import com.mitano.newseye.activity.LoginActivity;
import com.mitano.newseye.activity.MainHomeActivity;
import com.mitano.newseye.activity.MineActivity;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.mitano.newseye.activity.UserInfoSetActivity;
import com.mitano.newseye.activity.WebBaseActivity;
import com.mitano.newseye.app.AppContext;
import com.mitano.newseye.util.LittleUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MineActivity and UserInfoSetActivity, from the user icon on MainHomeActivity. */
public class MineTest extends AppCase {

    @Test
    @Config(qualifiers = "h1000dp")
    public void mineShowsProfileAndJoinedActivitiesOpensPagesAndLogsOut() throws Exception {
        String base = server.baseUrl();
        signIn(base + "files/banner-102.png");
        // Stores two joined entries under joinlist1, which the screen lists for the seed member.
        // Entry 102 has a banner and height 400, and entry 103 has an empty banner and height 340;
        // both are 750 wide.
        prefs("activity").edit().putString("joinlist1", "[" + joined("102", base + "files/banner-102.png", 400)
                + "," + joined("103", "", 340) + "]").commit();
        MineActivity mine = openMine().get();
        List<String> texts = visibleTexts(mine);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小明", "新能源汽车展", "校园音乐节")));
        assertFalse(texts.contains("暂无参与过的活动"));
        // awaitAvatar checks the centre of the avatar view against 0xC8D2DC, within 12 per
        // channel, after the banner url was stored as the avatar.
        awaitAvatar(mine, 0xC8D2DC);

        // the banner row takes the banner's shape, the row without a banner 750:340
        int width = LittleUtil.getScreenWidth(mine.getWindowManager());
        // Row height is width * height / 750 in integer arithmetic. On a 480 px wide screen that
        // is 480*400/750 = 256 and 480*340/750 = 217, with 217.6 truncated.
        assertEquals(width * 400 / 750, row(mine, "新能源汽车展").findViewById(R.id.iv_picture).getLayoutParams().height);
        assertEquals(width * 340 / 750, row(mine, "校园音乐节").findViewById(R.id.iv_picture).getLayoutParams().height);

        View row = row(mine, "校园音乐节");
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_activities)).getRefreshableView();
        // performItemClick needs the row's adapter position. The click opens WebBaseActivity with
        // the row's shareUrl, which joined() built as files/share-103.html.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity web = follow(started(WebBaseActivity.class));
        assertEquals(base + "files/share-103.html", web.getIntent().getStringExtra(WebBaseActivity.URL_KEY));

        // The quick-entry text opens a fixed login page in WebBaseActivity, not a path on the test
        // server.
        mine.findViewById(R.id.tv_quickly).performClick();
        assertEquals("https://manager.example/login/login.do?from=zj",
                started(WebBaseActivity.class).getStringExtra(WebBaseActivity.URL_KEY));
        mine.findViewById(R.id.ll_set).performClick();
        started(UserInfoSetActivity.class);

        // Log-out asks first. Confirming must hide the dialog, empty the stored user, finish every
        // tracked activity including the web page opened above, and start BootActivity with
        // isLogin true.
        mine.findViewById(R.id.tv_exit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定退出该账号吗？", ((TextView) ask.findViewById(R.id.tv_dialog_message)).getText().toString());
        ask.findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(ask.isShowing());
        assertEquals("", prefs("userDataInfo").getString("userDataInfo", ""));
        assertTrue(mine.isFinishing() && web.isFinishing() && PluginBaseActivity.activityList.isEmpty());
        Intent again = started(BootActivity.class);
        assertTrue(again.getBooleanExtra("isLogin", false));
        // Following BootActivity must make it start LoginActivity; after both run, the tracked
        // list holds exactly those two classes in that order.
        follow(again);
        follow(started(LoginActivity.class));
        assertEquals(Arrays.asList(BootActivity.class, LoginActivity.class), trackedClasses());
    }

    @Test
    public void mineShowsNoDataForOtherUsersListAndCancelledLogOutKeepsUser() throws Exception {
        // The joined list here is stored under joinlist99, not the key the seed member's list is
        // read from. The screen therefore shows the empty-list text and none of that entry's
        // titles.
        signIn(null);
        prefs("activity").edit().putString("joinlist99", "[" + joined("101", "", 340) + "]").commit();
        MineActivity mine = openMine().get();
        assertTrue(visibleTexts(mine).contains("暂无参与过的活动"));
        assertFalse(visibleTexts(mine).contains("城市发展论坛"));

        // Cancelling log-out hides the dialog but must leave the activity running, keep the stored
        // user and start nothing.
        mine.findViewById(R.id.tv_exit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(mine.isFinishing());
        assertTrue(prefs("userDataInfo").getString("userDataInfo", "").contains("小明"));
        assertNull(nextStarted());
    }

    @Test
    public void profileEditPicksTypeAndAvatarSavesAndMineShowsNewName() throws Exception {
        // With mounted storage, the crop result is written to headerDir as newHeader.jpg, and that
        // file is later compared byte for byte with the uploaded avatar.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn(null);
        ActivityController<MineActivity> mineCtl = openMine();
        MineActivity mine = mineCtl.get();
        mine.findViewById(R.id.ll_set).performClick();
        // MineActivity is paused before the edit screen runs; resume() at the end must then show
        // the saved name and avatar.
        mineCtl.pause();
        UserInfoSetActivity set = (UserInfoSetActivity) follow(started(UserInfoSetActivity.class));
        assertEquals(Arrays.asList("小明", "王明", "记者", "城市日报", "reporter@example.com", "13800000000"),
                Arrays.asList(text(set, R.id.et_nickname), text(set, R.id.et_real_name), text(set, R.id.et_type),
                        text(set, R.id.et_company), text(set, R.id.et_email), text(set, R.id.et_phone)));

        // awaitTypes waits until the type list is loaded into userTypes, so the dialog opened next
        // has its four entries. idle() then lets the dialog's list lay out its children before
        // they are read.
        awaitTypes(set);
        set.findViewById(R.id.rl_type).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView typeList = (ListView) types.findViewById(R.id.lv_user_type);
        idle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < typeList.getChildCount(); i++) {
            names.add(((TextView) typeList.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("记者", "编辑", "摄影师", "导播"), names);
        // Position 2 is the third entry. Its name fills the type field, and the server later
        // stores typeId 3 for it.
        typeList.performItemClick(typeList.getChildAt(2), 2, 2);
        assertFalse(types.isShowing());
        assertEquals("摄影师", text(set, R.id.et_type));

        // A 300x200 PNG of solid 0x3366CC is returned as the gallery pick, answering ACTION_PICK
        // with request code 1. The screen then asks to crop that file's uri, which crop() answers.
        File picked = image("picked.png", 300, 200);
        set.findViewById(R.id.iv_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.phone_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(set, picked);

        setText(set, R.id.et_nickname, "小明明");
        // A successful save must show its toast and leave LittleUtil.loadingDialog cleared.
        set.findViewById(R.id.tv_save).performClick();
        awaitToast("保存成功");
        assertNull(LittleUtil.loadingDialog);

        // Logging in again reads what the server now stores: the new nickname, typeId 3, and an
        // avatar url under files/ whose bytes equal the locally written newHeader.jpg.
        JsonObject member = login();
        assertEquals("小明明", member.get("nickname").getAsString());
        assertEquals("3", member.get("typeId").getAsString());
        String avatar = member.get("headimgurl").getAsString();
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "files/"));
        assertArrayEquals(Files.readAllBytes(new File(AppContext.getInstance().headerDir + "newHeader.jpg").toPath()),
                get(avatar));
        // The stored copy keeps the type as its display name while the server holds its id, and
        // its avatar url matches the server's.
        JsonObject saved = new Gson().fromJson(prefs("userDataInfo").getString("userDataInfo", ""), JsonObject.class);
        assertEquals("小明明", saved.get("nickname").getAsString());
        assertEquals("摄影师", saved.get("type").getAsString());
        assertEquals(avatar, saved.get("headimgurl").getAsString());

        // Back finishes the edit screen; the resumed MineActivity must show the new nickname and
        // the uploaded 0x3366CC avatar.
        set.findViewById(R.id.iv_back).performClick();
        assertTrue(set.isFinishing());
        mineCtl.resume();
        assertEquals("小明明", text(mine, R.id.tv_name));
        awaitAvatar(mine, 0x3366CC);
    }

    @Test
    public void profileChecksRunInOrderThenCameraAvatarAndFailedUploadKeepsUser() throws Exception {
        signIn(null);
        boot();
        UserInfoSetActivity set = launch(UserInfoSetActivity.class, null);
        // The checks run in order: nickname, real name, avatar, then phone format. The invalid
        // phone 123 is set from the start, so each earlier prompt shows that its check comes
        // before the phone check.
        setText(set, R.id.et_nickname, "");
        setText(set, R.id.et_real_name, "");
        setText(set, R.id.et_phone, "123");
        save(set, "请填写昵称");
        setText(set, R.id.et_nickname, "小明");
        save(set, "请填写真实姓名");
        setText(set, R.id.et_real_name, "王明");
        save(set, "请设置头像");
        // a cancelled crop, and a crop without mounted storage, leave no avatar to upload
        takePhoto(set, false);
        save(set, "请设置头像");
        takePhoto(set, true);
        save(set, "请设置头像");
        // Only with mounted storage does the crop leave an avatar. The next save therefore gets
        // past the avatar check to the phone check, which answers with a prompt dialog instead of
        // a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        takePhoto(set, true);
        set.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的手机号", prompt());

        setText(set, R.id.et_phone, "13900000000");
        // With the server stopped, saving must show the network-error toast with the loading
        // dialog cleared and the original stored phone 13800000000 kept.
        server.stop();
        save(set, "网络错误");
        assertNull(LittleUtil.loadingDialog);
        assertTrue(prefs("userDataInfo").getString("userDataInfo", "").contains("13800000000"));
    }

    @Test
    public void profileWithServerAvatarSavesDirectlyUnchangedIsNotSentAndRefusedUpdateKeepsUser() throws Exception {
        String avatar = server.baseUrl() + "files/banner-101.png";
        JsonObject user = signIn(avatar);
        boot();
        UserInfoSetActivity set = launch(UserInfoSetActivity.class, null);
        // With nothing edited, save prompts that nothing changed and never opens the loading
        // dialog.
        set.findViewById(R.id.tv_save).performClick();
        assertEquals("未修改任何信息", prompt());
        assertNull(LittleUtil.loadingDialog);

        // the phone is optional; an avatar already on the server is sent as it is
        setText(set, R.id.et_phone, "");
        save(set, "保存成功");
        JsonObject member = login();
        assertEquals("", member.get("mobile").getAsString());
        assertEquals(avatar, member.get("headimgurl").getAsString());
        // After a save the stored profile matches the screen again, so an immediate second save is
        // again reported as unchanged.
        set.findViewById(R.id.tv_save).performClick();
        assertEquals("未修改任何信息", prompt());

        // a stored profile without the optional unit and phone is saved as well
        user.remove("unit");
        user.remove("mobile");
        prefs("userDataInfo").edit().putString("userDataInfo", user.toString()).commit();
        UserInfoSetActivity sparse = launch(UserInfoSetActivity.class, null);
        setText(sparse, R.id.et_company, "晚报");
        save(sparse, "保存成功");
        assertEquals("晚报", login().get("unit").getAsString());

        // With the stored id changed to 99 the server refuses the update. The error toast appears,
        // and both the stored profile and the server keep the old nickname.
        user.addProperty("id", "99");
        prefs("userDataInfo").edit().putString("userDataInfo", user.toString()).commit();
        UserInfoSetActivity unknown = launch(UserInfoSetActivity.class, null);
        setText(unknown, R.id.et_nickname, "别人");
        save(unknown, "未知错误，请检查输入内容是否有特殊符号");
        assertTrue(prefs("userDataInfo").getString("userDataInfo", "").contains("\"小明\""));
        assertEquals("小明", login().get("nickname").getAsString());
    }

    // ---- helpers

    /** Logs the seed member in on the stand-in and saves the answer as the app does (avatar replaced when given). */
    private JsonObject signIn(String avatar) throws Exception {
        // The login answer's info object is stored whole as the userDataInfo string, with
        // headimgurl replaced first when an avatar is given. The same object is returned so tests
        // can edit and store it again.
        JsonObject user = login();
        if (avatar != null) {
            user.addProperty("headimgurl", avatar);
        }
        prefs("userDataInfo").edit().putString("userDataInfo", user.toString()).commit();
        return user;
    }

    private JsonObject login() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "member/login/json").openConnection();
        // setDoOutput makes the connection send the form body as a POST; the answer's data.info
        // object is what the app stores as the user.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("email=reporter%40example.com&password=abc12345".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = new Gson().fromJson(new String(read(c.getInputStream()), StandardCharsets.UTF_8), JsonObject.class);
        return answer.getAsJsonObject("data").getAsJsonObject("info");
    }

    private static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read() returns -1 at end of stream, which ends the loop. With a non-empty buffer it
        // blocks rather than returning 0, so > 0 reads everything.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String joined(String id, String banner, int height) {
        // Builds one joined entry as JSON. The title is chosen by id (101, 102, anything else),
        // shareUrl points at files/share-<id>.html on the server, and width is fixed at 750, so
        // height sets the row's ratio.
        return "{\"articleId\":\"" + id + "\",\"banner\":\"" + banner + "\",\"shareUrl\":\"" + server.baseUrl() + "files/share-"
                + id + ".html\",\"title\":\"" + (id.equals("101") ? "城市发展论坛" : id.equals("102") ? "新能源汽车展" : "校园音乐节")
                + "\",\"width\":750,\"height\":" + height + "}";
    }

    /** BootActivity at the base, MainHomeActivity above it, its user icon tapped: MineActivity built. */
    private ActivityController<MineActivity> openMine() {
        boot();
        MainHomeActivity home = launch(MainHomeActivity.class, null);
        home.findViewById(R.id.iv_user_info).performClick();
        // MineActivity is built by controller() from the exact intent the user icon started.
        return controller(MineActivity.class, started(MineActivity.class));
    }

    private static Intent started(Class<?> cls) {
        Intent next = nextStarted();
        // When nothing was started, null is compared with the class name, so the assertion fails
        // instead of a NullPointerException being thrown.
        assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    private static List<Class<?>> trackedClasses() {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (PluginBaseActivity a : PluginBaseActivity.activityList) {
            classes.add(a.getClass());
        }
        return classes;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity mine, String title) {
        // Only laid-out children are searched. Rows without a tv_title are skipped, and a title
        // not found fails with an AssertionError.
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_activities)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (tv != null && title.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Waits until the avatar view shows a loaded picture of the given colour (not the placeholder). */
    private static void awaitAvatar(Activity activity, final int rgb) {
        final ImageView view = (ImageView) activity.findViewById(R.id.iv_header);
        waitFor(() -> {
            Drawable d = view.getDrawable();
            // A placeholder that is not a BitmapDrawable keeps the wait going.
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // Compares the centre pixel: shifts 0, 8 and 16 check blue, green and red, each within
            // 12, and alpha is ignored. For example, 0xFF3A66CC against 0x3366CC differs by 7 in
            // red and passes.
            int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            for (int shift = 0; shift < 24; shift += 8) {
                if (Math.abs((px >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 12) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void awaitTypes(final UserInfoSetActivity set) throws Exception {
        // userTypes is private, so it is read through reflection; the wait ends once the list is
        // non-empty.
        final Field field = UserInfoSetActivity.class.getDeclaredField("userTypes");
        field.setAccessible(true);
        waitFor(() -> {
            try {
                return !((List<?>) field.get(set)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static String prompt() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prompt_message)).getText().toString();
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps save as after the 3 s in which PluginBaseActivity drops a repeated toast, and waits for the toast. */
    private static void save(Activity set, String toast) throws Exception {
        // mLastTime is static. Setting it to 0 makes the previous toast look older than 3 s, so
        // this one is shown. ShadowToast.reset clears earlier toasts so awaitToast can match only
        // this tap's toast.
        Field last = PluginBaseActivity.class.getDeclaredField("mLastTime");
        last.setAccessible(true);
        last.set(null, 0L);
        ShadowToast.reset();
        set.findViewById(R.id.tv_save).performClick();
        awaitToast(toast);
    }

    /** Avatar dialog -> camera (writes a small image where it was told) -> crop, answered or cancelled. */
    private static void takePhoto(Activity set, boolean cropped) throws Exception {
        MediaStoreStandIn.register(new File[0]);
        set.findViewById(R.id.iv_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takeimage).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(2, shot.requestCode);
        // The camera is expected to write where EXTRA_OUTPUT points, so a 200x300 image is written
        // there and the result carries no data intent.
        File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeImage(photo, 200, 300);
        shadowOf(set).receiveResult(shot.intent, Activity.RESULT_OK, null);
        if (cropped) {
            crop(set, photo);
        } else {
            // A cancelled crop is answered with RESULT_CANCELED and no data, which leaves no new
            // avatar.
            ShadowActivity.IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
            shadowOf(set).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        }
    }

    /** A small real image file, written as a gallery or camera would. */
    private static File image(String name, int width, int height) throws Exception {
        File file = new File(context().getCacheDir(), name);
        writeImage(file, width, height);
        return file;
    }

    private static void writeImage(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is opaque 0x3366CC, the colour awaitAvatar later looks for.
        bitmap.eraseColor(0xFF3366CC);
        // mkdirs creates any parent folders the given path lacks before the stream is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Answers the crop request as the system cropper does: the 150x150 crop of the given image in "data". */
    private static void crop(Activity activity, File source) {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The request must be the crop action with request code 3 and the source file's uri. The
        // answer decodes that file, scales it to 150x150 and returns the bitmap in the data extra.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(3, crop.requestCode);
        assertEquals(Uri.fromFile(source), crop.intent.getData());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.intent.getData().getPath()), 150, 150, true);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }
}
