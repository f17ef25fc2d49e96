package com.mitano.newseye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitano.newseye.activity.BootActivity;
import com.mitano.newseye.activity.PluginBaseActivity;
import com.mitano.newseye.client.net.NetRequest;
import com.mitano.newseye.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as a user does: the backend stand-in on 127.0.0.1, NetRequest pointed at it, the
 * screen stack started from BootActivity, and the screens the app starts built in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        pointAt(server.baseUrl());
        PluginBaseActivity.activityList.clear();
        // showToast drops a text shown within 3 s before; each test starts with none shown.
        Field last = PluginBaseActivity.class.getDeclaredField("mLastStr");
        last.setAccessible(true);
        last.set(null, "");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Points the app's NetRequest at the given base (a fresh instance reads newseye.server). */
    protected static void pointAt(String base) throws Exception {
        System.setProperty("newseye.server", base);
        Field field = NetRequest.class.getDeclaredField("netRequest");
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds BootActivity, the base of every screen stack, and drops the screen it starts. */
    protected BootActivity boot() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return boot;
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(context(), cls);
        }
        intent.setClass(context(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        intent.setClass(context(), cls);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The next screen the app asked for, or null. */
    protected static Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the next screen the app asked for; fails when it asked for none. */
    protected static Activity follow() {
        return follow(nextStarted());
    }

    /** Builds the screen of a started intent, as the system would. */
    protected static Activity follow(Intent next) {
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run (animations, delayed posts). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public interface Condition {
        boolean met();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next started screen and returns its intent. */
    protected static Intent awaitStarted() {
        final Intent[] found = new Intent[1];
        waitFor(new Condition() {
            public boolean met() {
                found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static void awaitToast(final String text) {
        waitFor(new Condition() {
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The texts a user sees on the screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
