/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug, info or error
 * level.
 */
package com.mitano.newseye.common;

import android.util.Log;

/**
 * <p>日志输出</p>
 */
public class LogPrintUtils {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
