// Stand-in for ShareSDK (stubs/): one sign-in/share platform. There is no third-party service here:
// showUser signs in the account named by the system properties sharesdk.userId, sharesdk.userName,
// sharesdk.userIcon and sharesdk.userGender, and share delivers at once. Listeners are called on the
// main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        // No platform client app to sign in through here, so there is nothing to switch.
    }

    /** Signs in and reports the account; the account argument is not used (null: the signed-in user). */
    public void showUser(String account) {
        String userId = System.getProperty("sharesdk.userId");
        if (userId == null) {
            error(ACTION_USER_INFOR, new Throwable("no " + name + " account to sign in"));
            return;
        }
        db.userId = userId;
        db.userName = System.getProperty("sharesdk.userName");
        db.userIcon = System.getProperty("sharesdk.userIcon");
        db.userGender = System.getProperty("sharesdk.userGender");
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("userId", db.userId);
        res.put("userName", db.userName);
        res.put("userIcon", db.userIcon);
        res.put("userGender", db.userGender);
        complete(ACTION_USER_INFOR, res);
    }

    public void removeAccount() {
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
        db.userGender = null;
    }

    /** Reports the share as done; the result holds the shared values. */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>(params.values));
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    private void error(final int action, final Throwable t) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, action, t);
                }
            }
        });
    }

    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
