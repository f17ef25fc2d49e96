// Stand-in for the live-streaming demo's permission helper (stubs/): camera and microphone
// permission check, and whether hardware encoding is available.
package com.qiniu.pili.droid.streaming.demo.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionCheckUtil {

    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private static final PermissionCheckUtil instance = new PermissionCheckUtil();

    public static PermissionCheckUtil getInstance() {
        return instance;
    }

    /** True when both are granted; otherwise asks for them (from an Activity) and answers false. */
    public boolean isPermissionOK(Context context) {
        boolean granted = true;
        for (String permission : PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // Before API 23 permissions are granted at install time and cannot be asked for.
        if (!granted && context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) context).requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
        return granted;
    }

    /** Encoding from a camera surface needs API 18. */
    public boolean isSupportHWEncode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
