/*
 * Checks the StringUtils input validators, how GsonUtils turns malformed or incomplete server
 * bodies into code -1 or null, and the static screen list that PluginBaseActivity keeps. The
 * bad-answer test also runs a local HTTP server that answers with an HTML page, points the app at
 * it, and drives the mail log-in screen to show that a page reads as a network error and starts no
 * screen. The stack test builds screens in a fixed order, each one landing on
 * PluginBaseActivity.activityList. It then applies the helpers one after another, so each
 * assertion depends on the stack the earlier steps left.
 */
package com.mitano.newseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.mitano.newseye.activity.BootActivity;
import com.mitano.newseye.activity.LoginActivity;
import com.mitano.newseye.activity.LoginMailActivity;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.mitano.newseye.activity.SplashActivity;
import com.mitano.newseye.bean.UserDataInfo;
import com.mitano.newseye.client.net.RequestInfoResult;
import com.mitano.newseye.client.net.RequestListResult;
import com.mitano.newseye.util.GsonUtils;
import com.mitano.newseye.util.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/** The rules that start and sign-in rest on: the field checks, reading a bad answer, and the screen stack. */
public class SignInRulesTest extends AppCase {

    @Test
    public void fieldChecks() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // A lone space counts as non-empty, so isEmpty does no trimming.
        assertFalse(StringUtils.isEmpty(" "));
        for (String ok : new String[] {"reporter@example.com", "a.b+c@mail.example.cn"}) {
            assertTrue(ok, StringUtils.emailValidation(ok));
        }
        // Null, no "@", a domain without a dot, an inner space, an empty local part and an empty
        // top-level part are all rejected.
        for (String bad : new String[] {null, "reporter", "a@b", "a b@c.com", "@example.com", "a@example."}) {
            assertFalse(bad, StringUtils.emailValidation(bad));
        }
        assertTrue(StringUtils.isMobile("13912345678"));
        // Ten and twelve digits fail, as do a leading "12" and a trailing letter; only the
        // eleven-digit "139…" form is shown passing.
        for (String bad : new String[] {null, "1391234567", "139123456789", "12912345678", "1391234567a"}) {
            assertFalse(bad, StringUtils.isMobile(bad));
        }
        // password: 6 to 16 letters or digits
        assertTrue(StringUtils.isStringFormatCorrect("abc123"));
        // Sixteen characters is the longest that passes; the seventeen-character case in the next
        // loop fails.
        assertTrue(StringUtils.isStringFormatCorrect("abcdefgh12345678"));
        // Non-ASCII letters are rejected along with the space and the underscore.
        for (String bad : new String[] {null, "abc12", "abcdefgh123456789", "abc 123", "abc_123", "密码abc123"}) {
            assertFalse(bad, StringUtils.isStringFormatCorrect(bad));
        }
    }

    @Test
    public void badAnswerReadsAsNetworkError() throws Exception {
        GsonUtils gson = GsonUtils.getInstance();
        // Every body that is not an object with a numeric "code" reads as -1, with no exception:
        // null, empty, HTML, an array, an object without "code" and a string code.
        for (String body : new String[] {null, "", "<html>502</html>", "[]", "{\"data\":{}}", "{\"code\":\"x\"}"}) {
            assertEquals(body, -1, gson.getRequestResult(new ResponseInfo<String>(body)).getCode());
        }
        // A numeric code is passed through as it is.
        assertEquals(1, gson.getRequestResult(new ResponseInfo<String>("{\"code\":1}")).getCode());
        assertNull(gson.getResponInfo(new ResponseInfo<String>("<html>"), new TypeToken<RequestInfoResult<UserDataInfo>>() {
        }));
        // "data.info" holds an object where the list type expects a list, so the parse yields null
        // instead of throwing.
        assertNull(gson.getResponList(new ResponseInfo<String>("{\"code\":0,\"data\":{\"info\":{}}}"),
                new TypeToken<RequestListResult<List<UserDataInfo>>>() {
                }));

        // a server that answers with a page: the log-in screen says "网络错误"
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port, which getAddress reports back for pointAt
        // below.
        page.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = "<html>busy</html>".getBytes("UTF-8");
                // Status 200 means the failure has to come from parsing the HTML body, not from
                // the HTTP status.
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        page.start();
        try {
            pointAt("http://127.0.0.1:" + page.getAddress().getPort() + "/");
            boot();
            Activity mail = launch(LoginMailActivity.class, null);
            ((EditText) mail.findViewById(R.id.mail)).setText("reporter@example.com");
            ((EditText) mail.findViewById(R.id.password)).setText("abc12345");
            mail.findViewById(R.id.mail_login).performClick();
            awaitToast("网络错误");
            // A failed parse shows the toast and starts no next screen.
            assertNull(nextStarted());
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion above fails.
            page.stop(0);
        }
    }

    @Test
    public void screenStackHelpers() {
        BootActivity boot = boot();
        // The two classes alternate, so the helpers below must find the topmost match, not the
        // first.
        PluginBaseActivity l1 = screen(LoginActivity.class);
        PluginBaseActivity m1 = screen(LoginMailActivity.class);
        PluginBaseActivity l2 = screen(LoginActivity.class);
        PluginBaseActivity m2 = screen(LoginMailActivity.class);
        // Only the exact class of the top screen matches; the shared superclass does not.
        assertTrue(PluginBaseActivity.isCurrentActivity(LoginMailActivity.class));
        assertFalse(PluginBaseActivity.isCurrentActivity(PluginBaseActivity.class));
        assertTrue(PluginBaseActivity.IsActivityOpened(LoginActivity.class));
        assertFalse(PluginBaseActivity.IsActivityOpened(SplashActivity.class));

        // Finds the topmost LoginActivity (l2), then finishes and removes the screens above it,
        // here m2 alone.
        assertTrue(PluginBaseActivity.ExitToActivity(LoginActivity.class));
        assertStack(boot, l1, m1, l2);
        assertTrue(m2.isFinishing());
        // A class that is not on the stack returns false and leaves the list as it was.
        assertFalse(PluginBaseActivity.ExitToActivity(SplashActivity.class));
        assertStack(boot, l1, m1, l2);
        // the first two screens stay whatever their class
        PluginBaseActivity.ClearActivityExceptClass(LoginActivity.class);
        // m1, the only screen of another class above the first two, is removed; l2 stays as a
        // LoginActivity.
        assertStack(boot, l1, l2);

        PluginBaseActivity m3 = screen(LoginMailActivity.class);
        // Removes every LoginActivity, both l1 and l2, leaving boot and m3.
        assertTrue(PluginBaseActivity.CloseActivity(LoginActivity.class));
        assertStack(boot, m3);

        PluginBaseActivity l3 = screen(LoginActivity.class);
        screen(LoginMailActivity.class);
        // Unlike ExitToActivity, the target itself goes too: boot, m3, l3 and a mail screen become
        // boot, m3.
        assertTrue(PluginBaseActivity.ExitToActivityIncludeCurrent(LoginActivity.class));
        assertStack(boot, m3);
        assertTrue(l3.isFinishing());
        screen(LoginActivity.class);
        // Removes m3, the LoginMailActivity, and the log-in screen above it, so only boot remains.
        PluginBaseActivity.ExitToActivityBefore(LoginMailActivity.class);
        assertStack(boot);

        // not open: started; open: the screens above it close
        PluginBaseActivity.exitToActivityIfNotExiOrStartActivity(boot, LoginActivity.class);
        // The log-in screen is not open, so it is started from the given boot activity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen(LoginMailActivity.class);
        // boot is already open, so the mail screen above it is closed and nothing new is started.
        PluginBaseActivity.exitToActivityIfNotExiOrStartActivity(boot, BootActivity.class);
        assertStack(boot);
        assertNull(nextStarted());

        PluginBaseActivity.ExitAllActivity();
        assertStack();
        // ExitAllActivity empties the list and finishes the bottom screen as well.
        assertTrue(boot.isFinishing());
    }

    private static PluginBaseActivity screen(Class<? extends PluginBaseActivity> cls) {
        // create() alone is enough for a screen to join activityList; it is never started or
        // resumed.
        return Robolectric.buildActivity(cls).create().get();
    }

    private static void assertStack(PluginBaseActivity... screens) {
        // The list must match in order, and in length too.
        assertEquals(Arrays.asList(screens), PluginBaseActivity.activityList);
    }
}
