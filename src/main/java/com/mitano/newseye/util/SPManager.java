/*
 * Keeps the first-launch flag in the private "config" preferences file. getIsFirstIn returns true
 * until setIsFirstIn has stored a value.
 */
package com.mitano.newseye.util;

import android.content.Context;

/**
 * <p>SharedPreferences 中的应用设置</p>
 */
public class SPManager {

    private static final String FILE_NAME = "config";
    private static final String KEY_FIRST_IN = "isFirstIn";

    /**
     * 是否首次启动，未保存过时为 true
     */
    public static boolean getIsFirstIn(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_IN, true);
    }

    public static void setIsFirstIn(Context context, boolean isFirstIn) {
        // commit writes to disk on the calling thread before returning, unlike apply.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_IN, isFirstIn).commit();
    }
}
