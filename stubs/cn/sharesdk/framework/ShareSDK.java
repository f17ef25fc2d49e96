// Stand-in for ShareSDK (stubs/): hands out the sign-in/share platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        // Nothing to load: platforms are made when first asked for.
    }

    public static void stopSDK(Context context) {
        platforms.clear();
    }

    /** The same platform object for a name until stopSDK. */
    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
