/*
 * Base activity that keeps a static stack of live screens and offers static helpers to unwind it,
 * plus toast, keyboard and exit helpers. Each instance adds itself to activityList in onCreate and
 * leaves it in onDestroy or onActivityFinished, so index 0 is the oldest screen and the last index
 * the newest. gCurrentActivity follows whichever screen was last created, started or resumed, and
 * serves as the context for the static toasts. The unwinding helpers walk the list from the top
 * down and finish screens through onActivityFinished; every one except ExitAllActivity stops
 * before index 0.
 */
package com.mitano.newseye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mitano.newseye.common.LogPrintUtils;
import com.mitano.newseye.dialog.CommonYesOrNoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PluginBaseActivity extends FragmentActivity {

    /**
     * Set in onCreate, onStart and onResume, and not cleared anywhere in this class.
     */
    public static PluginBaseActivity gCurrentActivity;

    /**
     * Ordered oldest to newest. Each loop that finishes entries walks it backwards, so the
     * removals done by onActivityFinished never shift indices still to be visited.
     */
    public static List<PluginBaseActivity> activityList = new ArrayList<PluginBaseActivity>();
    // 后台切换事件
    public static boolean m_IsHomeExit = false;

    /**
     * Text and time of the last toast shown by showToast, used to drop repeats.
     */
    private static String mLastStr = "";
    private static long mLastTime = 0;

    /**
     * The single Toast reused by both showToastSingle overloads; it is created with whichever
     * screen is current on first use.
     */
    private static Toast toast = null;


    protected void dealLoginStatusDisplay(int status) {

    }


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityList.add(this);
        gCurrentActivity = this;
        // Index 0 must override isBootActivity to return true, or the whole app closes. For
        // example, if the list is empty and a screen that keeps the default false opens, it
        // becomes index 0 and AppExit runs.
        if (!activityList.get(0).isBootActivity()) {
            AppExit();
        }
    }


    public void startActivity(Intent intent) {
        try {
            // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint firing on the current screen. A
            // failed launch is printed instead of thrown; startActivityForResult below does the
            // same.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            super.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            super.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    protected void onStart() {

        super.onStart();
        gCurrentActivity = this;
    }

    protected void onResume() {
        super.onResume();
        for (int index = 0; index < activityList.size(); index++) {
            LogPrintUtils.logDebug("UIActivity OnResume!!!", ":" + index + ":" + activityList.get(index).getClass().toString());
        }
        // dealSaveBattery is an empty hook here, run on every resume.
        dealSaveBattery();
        gCurrentActivity = this;

        MobclickAgent.onResume(this);
    }

    protected void dealSaveBattery() {

    }

    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    protected void onStop() {
        super.onStop();

        Boolean val = false;
        // ExitWithHalf, an empty hook here, runs only when no listed screen currently has window
        // focus.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (activityList.get(i).hasWindowFocus()) {
                val = true;
                break;
            }
        }
        if (!val) {
            ExitWithHalf();
        }

    }


    protected void onDestroy() {
        // Removing the screen first keeps the stack from listing it during destruction, whatever
        // path destroyed it.
        activityList.remove(this);
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // Returning true consumes the volume and menu keys, so the system does not act on them on
        // any screen built on this class.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showToastInThis(int resId) {
        // Builds a new long toast on each call, so neither the shared toast field nor the repeat
        // filter applies here.
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
        toast.show();
    }

    public static Boolean isCurrentActivity(Class<?> cls) {
        Boolean val = false;
        if (activityList != null && activityList.size() != 0) {
            int nIndex = activityList.size() - 1;
            // Requires an exact class match on the newest entry, so a subclass of cls does not
            // count.
            if (cls.equals(activityList.get(nIndex).getClass()) == true)
                val = true;
        }
        return val;

    }

    public static Boolean IsActivityOpened(Class<?> cls) {
        Boolean val = false;
        if (activityList != null) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                if (activityList.get(i) != null) {
                    if (cls.equals(activityList.get(i).getClass())) {
                        val = true;
                        break;
                    }
                }
            }
        }
        return val;

    }

    public static boolean ExitToActivity(Class<?> cls) {

        boolean flag = IsActivityOpened(cls);
        if (flag) {
            // Keeps the topmost cls and finishes everything above it. For example, [Boot, Main, A,
            // B] with Main finishes B, then A, and leaves [Boot, Main]. If cls is only at index 0,
            // every screen above it is finished.
            for (int i = activityList.size() - 1; i > 0; i--) {
                if (activityList.get(i) != null) {
                    if (cls.equals(activityList.get(i).getClass()))
                        break;
                    else {
                        PluginBaseActivity uiActivity = activityList.get(i);
                        uiActivity.onActivityFinished();
                    }
                }
            }
        }
        return flag;

    }

    public static boolean CloseActivity(Class<?> cls) {

        boolean flag = IsActivityOpened(cls);
        if (flag) {
            // Finishes every instance of cls above index 0 and leaves other classes alone. The
            // flag is also true when the only match is at index 0, which is kept.
            for (int i = activityList.size() - 1; i > 0; i--) {
                if (activityList.get(i) != null) {
                    if (cls.equals(activityList.get(i).getClass())) {
                        PluginBaseActivity uiActivity = activityList.get(i);
                        uiActivity.onActivityFinished();
                    }
                }
            }
        }
        return flag;

    }

    public static boolean ExitToActivityIncludeCurrent(Class<?> cls) {

        boolean flag = IsActivityOpened(cls);
        if (flag) {
            // Finishes everything down to and including the topmost cls: [Boot, Main, A, B] with
            // Main leaves [Boot]. ExitToActivityBefore walks the list the same way but returns
            // nothing.
            for (int i = activityList.size() - 1; i > 0; i--) {
                if (activityList.get(i) != null) {
                    if (cls.equals(activityList.get(i).getClass())) {
                        PluginBaseActivity uiActivity = activityList.get(i);
                        uiActivity.onActivityFinished();
                        break;
                    }
                    PluginBaseActivity uiActivity = activityList.get(i);
                    uiActivity.onActivityFinished();
                }
            }
        }
        return flag;

    }

    public static void ClearActivityExceptClass(Class<?> cls) {

        {
            // Stops above index 1, so the two oldest screens survive, along with every instance of
            // cls: [Boot, Main, A, X, B] with X leaves [Boot, Main, X].
            for (int i = activityList.size() - 1; i > 1; i--) {
                if (activityList.get(i) != null) {
                    if (cls.equals(activityList.get(i).getClass()))
                        continue;
                    else {
                        PluginBaseActivity uiActivity = activityList.get(i);
                        uiActivity.onActivityFinished();
                    }
                }
            }
        }
    }

    public static boolean isMainProcessStart() {
        if (activityList != null && activityList.size() != 0) {
            return true;
        }
        return false;
    }

    public static void ExitToActivityBefore(Class<?> cls) {

        boolean flag = IsActivityOpened(cls);
        if (flag) {
            for (int i = activityList.size() - 1; i > 0; i--) {
                if (activityList.get(i) != null) {
                    if (cls.equals(activityList.get(i).getClass())) {
                        PluginBaseActivity uiActivity = activityList.get(i);
                        uiActivity.onActivityFinished();
                        break;
                    } else {
                        PluginBaseActivity uiActivity = activityList.get(i);
                        uiActivity.onActivityFinished();
                    }
                }
            }
        }
    }

    public static void exitToActivityIfNotExiOrStartActivity(Context context, Class<? extends PluginBaseActivity> destClass) {

        // Unwinds to an open destClass screen if there is one; otherwise starts a new one from the
        // given context.
        if (IsActivityOpened(destClass)) {
            ExitToActivity(destClass);
        } else {
            Intent intent = new Intent(context, destClass);
            context.startActivity(intent);
        }
    }

    protected void onActivityFinished() {

        // Removal comes before finish, so the backward loops see the shorter list at once instead
        // of waiting for onDestroy.
        activityList.remove(this);
        finish();

    }

    public static void AppExit() {

        // Throwable is caught so that System.exit(0) still runs if finishing a screen throws.
        try {
            ExitAllActivity();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    public static void ExitAllActivity() {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (activityList.get(i) != null) {
                PluginBaseActivity uiActivity = activityList.get(i);
                uiActivity.onActivityFinished();
            }
        }
    }


    public static void showToast(String sToast) {
        if (sToast != null && !"".equals(sToast)) {
            if (gCurrentActivity == null)
                return;
            // The same text within 3000 ms of the last toast is dropped. Null or empty text, or no
            // current screen, shows nothing.
            if ((System.currentTimeMillis() - mLastTime) < 3000 && sToast.equals(mLastStr)) {
                return;
            }

            mLastStr = sToast;
            mLastTime = System.currentTimeMillis();

            try {
                Toast toast = Toast.makeText(gCurrentActivity, sToast, Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Resolves the string through gCurrentActivity, then applies the same repeat filter.
     */
    public static void showToast(int sToastId) {
        showToast(gCurrentActivity.getString(sToastId));
    }


    public static void showToastSingle(String msg) {
        // Reusing one Toast means a new message replaces the shown text instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(gCurrentActivity, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void showToastSingle(int resId) {
        if (toast == null) {
            toast = Toast.makeText(gCurrentActivity, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }


    public static boolean getIsHomeExit() {
        return m_IsHomeExit;
    }

    protected void ExitWithHalf() {

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Runs before normal dispatch, and the touch still reaches its target after the keyboard
        // is hidden.
        if (isShouldHideInput(v, ev)) {
            hideSoftInput(v.getWindowToken());
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            // Bounds are exclusive. For example, an EditText at window position (100,200) sized
            // 300x50 keeps the keyboard only for touches with x in (100,400) and y in (200,250),
            // so a touch at (50,220) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideKeyboard() {
        // Skipped when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, or when
        // nothing has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Default false; the screen meant to sit at index 0 overrides this to avoid the exit in
     * onCreate.
     */
    protected boolean isBootActivity() {
        return false;
    }

    public void showExitDialog() {
        final CommonYesOrNoDialog alertDialog = new CommonYesOrNoDialog(this, "提示", "确定退出应用吗？", "确定", "取消");
        alertDialog.setCancelable(true);
        alertDialog.setCallback(new CommonYesOrNoDialog.DialogCallback() {

            @Override
            public void doConfirm() {
                alertDialog.dismiss();
                // Confirm dismisses the dialog and then ends the process through AppExit; cancel
                // only dismisses it.
                AppExit();
            }

            @Override
            public void doCancel() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
