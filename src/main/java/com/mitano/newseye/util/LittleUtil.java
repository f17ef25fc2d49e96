/*
 * Static helpers: one loading dialog kept in a static field, a null-safe non-empty list check, and
 * screen-size conversions. showLoadingDialog closes the previous dialog before it creates the
 * next, so at most one dialog opened here shows at a time. dismissLoading can then be called from
 * anywhere, such as UploadFileManager's failure path, without knowing who opened the dialog.
 */
package com.mitano.newseye.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorlera.widget.LoadingDialog;

import java.util.List;

/**
 * <p>小工具：加载框、列表判断、屏幕尺寸</p>
 */
public class LittleUtil {

    /** 当前的加载框，showLoadingDialog 返回前已赋值 */
    public static Dialog loadingDialog;

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, "加载中");
    }

    /**
     * 关闭上一个加载框后显示新的加载框
     */
    public static void showLoadingDialog(Context context, String text) {
        dismissLoading();
        loadingDialog = new LoadingDialog(context, text);
        loadingDialog.show();
    }

    /**
     * 关闭加载框；没有加载框时什么也不做
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second call do nothing and drops the reference to the
            // closed dialog and its context.
            loadingDialog = null;
        }
    }

    /**
     * 非 null 且非空
     */
    public static boolean isListVaild(List<?> list) {
        return list != null && list.size() > 0;
    }

    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics writes into the DisplayMetrics passed in rather than returning a new one.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 1dp at density 1.5 gives 1.5 + 0.5 = 2.0, so 2, where plain truncation would
        // give 1.
        return (int) (dpValue * scale + 0.5f);
    }
}
