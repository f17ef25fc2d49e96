/*
 * Drives start-up routing, WeChat sign-in, e-mail log-in and e-mail registration end to end
 * against the backend server of the base case. The WeChat user comes from system properties, which
 * are cleared after each test. Each screen is reached by taking the next started intent and
 * following it. startApp walks BootActivity and, when one appears, the splash's timed hand-off.
 * Outcomes are checked on the user JSON that the flow saves in the "userDataInfo" preferences,
 * read back with Gson. Avatar flows answer the album, camera and crop intents by hand, then check
 * that the uploaded file's bytes equal those of the file the app wrote.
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
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitano.newseye.activity.BootActivity;
import com.mitano.newseye.activity.LoginActivity;
import com.mitano.newseye.activity.LoginMailActivity;
import com.mitano.newseye.activity.LoginMailRegisterActivity;
import com.mitano.newseye.activity.MainHomeActivity;
import com.mitano.newseye.activity.SplashActivity;
import com.mitano.newseye.activity.UserInfoActivity;
import com.mitano.newseye.app.AppContext;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.bean.UserType;
import com.mitano.newseye.util.SPManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

/** Start and routing, WeChat sign-in, e-mail log-in, e-mail registration. */
public class StartAndSignInTest extends AppCase {

    @After
    public void signOutOfWeChat() {
        // Clearing these means that a later click on the WeChat button sees no user id, which
        // weChatSignInErrorsAndAvatarCheck depends on for its authorisation error toast.
        System.clearProperty("sharesdk.userId");
        System.clearProperty("sharesdk.userName");
        System.clearProperty("sharesdk.userIcon");
        System.clearProperty("sharesdk.userGender");
    }

    // ---- start and routing

    @Test
    public void firstStartClearsCachesAndLeadsToLogIn() throws Exception {
        // Puts a bitmap in the image loader's memory cache and a three-byte file in its disk cache
        // directory, so the first start has something to clear.
        File cached = cacheSomething();
        Intent next = startApp(false);
        assertFalse(cached.exists());
        assertEquals(0, ImageLoader.getInstance().getMemoryCache().keys().size());
        // The first-start flag is false after this start, so the next startApp takes the other
        // branch and keeps the cache.
        assertFalse(SPManager.getIsFirstIn(context()));
        assertScreen(LoginActivity.class, next);
        // a later start keeps the caches
        cached = cacheSomething();
        startApp(false);
        assertTrue(cached.exists());
    }

    @Test
    public void savedUserIsRoutedBySplash() throws Exception {
        // A saved user with no openid is routed to the home screen.
        save("{\"id\":\"7\",\"nickname\":\"老王\"}");
        assertScreen(MainHomeActivity.class, startApp(false));

        // an openid the server knows: logged in again, the fresh record replaces the saved one
        post("member/", "openid=wx-77&nickname=%E6%96%B0%E7%8E%8B&typeId=2");
        save("{\"id\":\"7\",\"openid\":\"wx-77\",\"nickname\":\"老王\"}");
        assertScreen(MainHomeActivity.class, startApp(false));
        assertEquals("新王", savedUser().getNickname());
        assertEquals("编辑", savedUser().getType());
        // The id also comes from the server's record, not from the "7" saved a line earlier.
        assertEquals("2", savedUser().getId());

        // another code clears the saved data and goes to log-in
        save("{\"id\":\"8\",\"openid\":\"wx-gone\"}");
        assertScreen(LoginActivity.class, startApp(false));
        // The whole key is removed, not just blanked.
        assertFalse(prefs().contains("userDataInfo"));

        // no network: the cached user gets in and stays saved
        ServerSocket free = new ServerSocket(0);
        free.close();
        pointAt("http://127.0.0.1:" + free.getLocalPort() + "/");
        save("{\"id\":\"8\",\"openid\":\"wx-8\"}");
        assertScreen(MainHomeActivity.class, startApp(false));
        // The saved record is left untouched when the server cannot be reached.
        assertEquals("wx-8", savedUser().getOpenid());

        // log out comes back to BootActivity with isLogin: straight to log-in, no splash
        assertScreen(LoginActivity.class, startApp(true));
    }

    // ---- WeChat sign-in

    @Test
    public void weChatSignInOfNewAndKnownUser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The icon is a picture on the test server; the waitFor below tells it from the
        // placeholder by its wide shape.
        String icon = server.baseUrl() + "files/banner-101.png";
        signInAs("wx-1001", "微信小王", icon);
        System.setProperty("sharesdk.userGender", "m");
        Activity login = loginScreen();
        click(login, R.id.iv_btn);
        Intent started = awaitStarted();
        final Activity info;
        // the type picker is opened before the member types arrive; they show in it when they do
        synchronized (server) {
            info = follow(started);
            click(info, R.id.rl_type);
            idle();
        }
        final Dialog early = ShadowDialog.getLatestDialog();
        // Polls until the already-open dialog's list holds the four types.
        waitFor(new Condition() {
            public boolean met() {
                return ((ListView) early.findViewById(R.id.lv_user_type)).getChildCount() == 4;
            }
        });
        early.dismiss();
        assertTrue(info instanceof UserInfoActivity);
        assertEquals("微信小王", text(info, R.id.et_nickname));
        final ImageView header = (ImageView) info.findViewById(R.id.iv_header);
        waitFor(new Condition() {
            public boolean met() {
                // the square placeholder gives way to the WeChat picture (750 x 340)
                Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
                // 750 > 2 × 340 = 680, while a square placeholder has width equal to height, so
                // only the WeChat picture passes.
                return shown.getWidth() > 2 * shown.getHeight();
            }
        });

        // Each step fixes exactly one field, so the toasts prove the order of the checks:
        // nickname, real name, type, then phone.
        type(info, R.id.et_nickname, "");
        assertEquals("请填写昵称", clickToast(info, R.id.iv_btn));
        type(info, R.id.et_nickname, "小王");
        assertEquals("请填写真实姓名", clickToast(info, R.id.iv_btn));
        type(info, R.id.et_real_name, "王小");
        assertEquals("请选择类型", clickToast(info, R.id.iv_btn));
        pickType(info, 0);
        assertEquals("记者", text(info, R.id.et_type));
        type(info, R.id.et_phone, "12345");
        click(info, R.id.iv_btn);
        // A bad phone number is reported in a prompt dialog rather than a toast.
        assertEquals("请输入正确的手机号", prompt());
        type(info, R.id.et_phone, "13912345678");

        // An avatar must be set before submitting; the next test shows the prompt when it is
        // missing.
        pickFromAlbum(info);
        click(info, R.id.iv_btn);
        assertScreen(MainHomeActivity.class, awaitStarted());
        UserDataInfo user = savedUser();
        assertEquals("wx-1001", user.getOpenid());
        assertEquals("小王", user.getNickname());
        assertEquals("王小", user.getName());
        assertEquals("记者", user.getType());
        assertEquals("13912345678", user.getMobile());
        // The sex comes from the sharesdk.userGender property set at the start.
        assertEquals("m", user.getSex());
        assertUploaded(user.getHeadimgurl());

        // signing in again a while later (the app keeps a GET answer for 1 s): known now
        Thread.sleep(1100);
        // Clearing the saved user makes this click go through the server lookup rather than a
        // saved-record shortcut.
        prefs().edit().clear().commit();
        click(loginScreen(), R.id.iv_btn);
        assertScreen(MainHomeActivity.class, awaitStarted());
        // The same id shows that the existing member was found rather than added again.
        assertEquals(user.getId(), savedUser().getId());
    }

    @Test
    public void weChatSignInErrorsAndAvatarCheck() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity login = loginScreen();
        click(login, R.id.iv_btn);
        // No sharesdk.userId is set yet, so authorisation fails and no screen starts.
        awaitToast("授权操作遇到错误");
        assertNull(nextStarted());

        // Name and icon stay unset, so the nickname field opens empty.
        signInAs("wx-2002", null, null);
        click(login, R.id.iv_btn);
        Activity info = follow(awaitStarted());
        assertEquals("", text(info, R.id.et_nickname));
        type(info, R.id.et_nickname, "阿明");
        type(info, R.id.et_real_name, "明");
        // Position 3 is "导播" in the order pickType asserts, which is checked at the end of this
        // test.
        pickType(info, 3);
        assertEquals("请设置头像", clickToast(info, R.id.iv_btn));

        // the camera writes its picture to the file it was given, then the crop follows
        MediaStoreStandIn.register(new File[0]);
        click(info, R.id.iv_header);
        ShadowDialog.getLatestDialog().findViewById(R.id.takeimage).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chooses the output file, and the test plays the camera by writing a picture to
        // that path.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(photo.getPath()));
        // The result carries no data, since the picture is already in the output file.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        answerCrop(info, photo);
        click(info, R.id.iv_btn);
        assertScreen(MainHomeActivity.class, awaitStarted());
        assertEquals("导播", savedUser().getType());
        assertUploaded(savedUser().getHeadimgurl());
    }

    // ---- e-mail log-in

    @Test
    public void emailLogIn() throws Exception {
        click(loginScreen(), R.id.tv_see);
        Activity mail = follow();
        assertTrue(mail instanceof LoginMailActivity);
        assertEquals("请输入邮箱", clickToast(mail, R.id.mail_login));
        type(mail, R.id.mail, "reporter@example.com");
        assertEquals("请输入密码", clickToast(mail, R.id.mail_login));
        Thread.sleep(300);
        idle();
        // After 300 ms and idling, the latest toast is still the password one and no screen has
        // started, so the empty password sent nothing.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        type(mail, R.id.password, "abc1234");
        click(mail, R.id.mail_login);
        // "abc1234" is a wrong password for this account, so the server refuses the log-in.
        awaitToast("您输入的邮箱或密码错误，请重新输入");
        assertNull(nextStarted());

        type(mail, R.id.password, "abc12345");
        click(mail, R.id.mail_login);
        assertScreen(MainHomeActivity.class, awaitStarted());
        // The id, nickname and type all come from the server's record for that e-mail.
        assertEquals("1", savedUser().getId());
        assertEquals("小明", savedUser().getNickname());
        assertEquals("记者", savedUser().getType());
    }

    // ---- e-mail registration

    @Test
    public void emailRegistrationThenLogIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(loginScreen(), R.id.tv_see);
        Activity mail = follow();
        click(mail, R.id.rigester);
        Activity reg = follow();
        assertTrue(reg instanceof LoginMailRegisterActivity);
        // fields, values and toasts line up by index. Click i must show toasts[i], and then typing
        // values[i] into fields[i] fixes only that error. For example, i = 0 gives "请填写邮箱" and
        // types "reporter", and i = 1 gives the format error and types the full address.
        int[] fields = {R.id.et_email, R.id.et_email, R.id.et_password, R.id.et_password, R.id.et_password_true,
                R.id.et_password_true, R.id.et_nickname, R.id.et_real_name};
        String[] values = {"reporter", "reporter@example.com", "abc", "abc12345", "abc1234", "abc12345", "新人", "李新"};
        String[] toasts = {"请填写邮箱", "邮箱格式错误，请重新输入", "请填写密码", "密码格式不正确,请重新输入", "请填写确认密码",
                "确认密码与密码填写不相同，请重新输入", "请填写昵称", "请填写真实姓名", "请选择类型"};
        for (int i = 0; i < toasts.length; i++) {
            assertEquals(toasts[i], clickToast(reg, R.id.tv_register));
            // toasts has nine entries and fields eight; the last, "请选择类型", is fixed by pickType
            // after the loop.
            if (i < fields.length) {
                type(reg, fields[i], values[i]);
            }
        }
        pickType(reg, 1);
        type(reg, R.id.et_phone, "1391234567");
        click(reg, R.id.tv_register);
        assertEquals("请输入正确的手机号", prompt());
        // An empty phone is let through; only a wrongly formatted one is prompted.
        type(reg, R.id.et_phone, "");

        // that e-mail is taken: the add is refused
        click(reg, R.id.tv_register);
        awaitToast("未知错误，请检查输入内容是否有特殊符号");
        assertNull(nextStarted());

        type(reg, R.id.et_email, "new@example.com");
        pickFromAlbum(reg);
        click(reg, R.id.tv_register);
        assertScreen(MainHomeActivity.class, awaitStarted());
        UserDataInfo user = savedUser();
        assertEquals("new@example.com", user.getEmail());
        assertEquals("编辑", user.getType());
        assertUploaded(user.getHeadimgurl());

        // Clearing the saved user, then logging in on the earlier mail screen, which is still
        // live, proves that the new account works by password.
        prefs().edit().clear().commit();
        type(mail, R.id.mail, "new@example.com");
        type(mail, R.id.password, "abc12345");
        click(mail, R.id.mail_login);
        assertScreen(MainHomeActivity.class, awaitStarted());
        // The same id and real name as at registration come back from log-in.
        assertEquals(user.getId(), savedUser().getId());
        assertEquals("李新", savedUser().getName());
    }

    // ---- helpers

    /** Starts the app at BootActivity and returns the screen it routes to (after the splash fade). */
    private Intent startApp(boolean isLogin) {
        // With isLogin true, BootActivity starts the log-in screen directly.
        Intent boot = new Intent(context(), BootActivity.class).putExtra("isLogin", isLogin);
        // setup() runs the whole create, start and resume sequence, so BootActivity routes at
        // once.
        Robolectric.buildActivity(BootActivity.class, boot).setup();
        Intent next = nextStarted();
        // Any screen other than the splash is returned as the route itself.
        if (!next.getComponent().getClassName().equals(SplashActivity.class.getName())) {
            return next;
        }
        follow(next);
        // 31 steps of 100 ms move the clock 3.1 s, enough for the splash to start its next screen.
        for (int i = 0; i < 31; i++) {
            advance(100);
        }
        return awaitStarted();
    }

    private Activity loginScreen() {
        boot();
        return launch(LoginActivity.class, null);
    }

    private static File cacheSomething() throws Exception {
        ImageLoader.getInstance().getMemoryCache().put("x", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        File file = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached");
        // The disk cache directory may not exist yet, so its parents are created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    private static void assertScreen(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * A null argument leaves that property unset, so the app sees no name or no icon.
     */
    private static void signInAs(String id, String name, String icon) {
        System.setProperty("sharesdk.userId", id);
        if (name != null) {
            System.setProperty("sharesdk.userName", name);
        }
        if (icon != null) {
            System.setProperty("sharesdk.userIcon", icon);
        }
    }

    private static SharedPreferences prefs() {
        // The same file name as the key saved under inside it.
        return context().getSharedPreferences("userDataInfo", Context.MODE_PRIVATE);
    }

    private static void save(String json) {
        prefs().edit().putString("userDataInfo", json).commit();
    }

    private static UserDataInfo savedUser() {
        // With nothing saved the default "" makes Gson return null.
        return new Gson().fromJson(prefs().getString("userDataInfo", ""), UserDataInfo.class);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String clickToast(Activity a, int id) {
        click(a, id);
        // Returns the latest toast even if this click showed none, so callers rely on each click
        // producing a fresh one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String prompt() {
        // Phone errors appear in the prompt dialog's message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prompt_message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the type dialog once the member types have loaded and taps one. */
    private static void pickType(Activity a, int position) {
        click(a, R.id.rl_type);
        // The list is taken while its types may still be loading; waitFor polls the adapter until
        // it holds all four.
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_user_type);
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter().getCount() == 4;
            }
        });
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = ((UserType) list.getAdapter().getItem(i)).getName();
        }
        assertArrayEquals(new String[] {"记者", "编辑", "摄影师", "导播"}, names);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The row view is built from the adapter, since the list need not have laid out its
        // children; the tap must close the dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(dialog.isShowing());
    }

    /** Taps the avatar, picks a picture from the album and answers the crop as the system would. */
    private static void pickFromAlbum(Activity a) throws Exception {
        click(a, R.id.iv_header);
        ShadowDialog.getLatestDialog().findViewById(R.id.phone_image).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(context().getCacheDir(), "album.png");
        writePicture(picture);
        // The picked picture's Uri is returned as the result data, and the crop request must
        // target that same Uri.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answerCrop(a, Uri.fromFile(picture));
    }

    private static void answerCrop(Activity a, Uri picture) {
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // Scales the picture to 150 × 150 and returns it as the "data" extra, as a crop activity
        // would.
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()), 150, 150, true);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    private static void writePicture(File file) throws Exception {
        // A 40 × 30 single-colour bitmap saved as PNG gives decodeFile a real picture to read.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The avatar was uploaded before the member was added: its URL serves the cropped file the app wrote. */
    private void assertUploaded(String url) throws Exception {
        assertTrue(url, url.startsWith(server.baseUrl() + "files/"));
        // The cropped avatar the app wrote; its bytes must equal what the uploaded URL serves.
        File local = new File(AppContext.getInstance().headerDir + "newHeader.jpg");
        assertArrayEquals(Files.readAllBytes(local.toPath()), read(new URL(url).openConnection().getInputStream()));
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output turns the request into a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(read(c.getInputStream()), "UTF-8");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends at end of stream, when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
