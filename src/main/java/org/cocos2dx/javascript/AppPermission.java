/*
 * Checks Android runtime permissions and reports each missing one by its name, so that an empty
 * string or an empty list means everything is granted. checkNormalPermissions runs the
 * single-permission check over the fixed NORMAL_PERMISSIONS array and collects every name it
 * returns.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppPermission {
    /**
     * Fixed set that checkNormalPermissions scans in this order, so its result keeps the same
     * order.
     */
    private static final String[] NORMAL_PERMISSIONS = {
            Manifest.permission.INTERNET,                       // 用户访问网络
            Manifest.permission.READ_PHONE_STATE,               // 访问电话状态
            Manifest.permission.WRITE_EXTERNAL_STORAGE          // 外部存储的写权限
    };

    /**
     * Returns "" when the permission is granted, or when the device runs below Android 6.0 (API
     * 23), where permissions are granted at install. Otherwise it returns the permission name
     * itself, so callers test the result with TextUtils.isEmpty rather than a boolean.
     */
    public static String checkNormalPermission(final Context context, final String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0 以下權限預設均通過
            return "";
        }

        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            // 权限认证了
            return "";
        }

        return permission;
    }

    /**
     * 返回未授权的权限集 空的话说明都被授权了
     */
    public static List<String> checkNormalPermissions(final Context context) {
        // With nothing denied, the list comes back empty. For example, if only READ_PHONE_STATE is
        // denied, the result is [READ_PHONE_STATE].
        List<String> needRequestPermissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return needRequestPermissionList;
        }

        for (String permission : NORMAL_PERMISSIONS) {
            String flag = checkNormalPermission(context, permission);
            if (!TextUtils.isEmpty(flag)) {
                needRequestPermissionList.add(permission);
            }
        }

        return needRequestPermissionList;
    }

    public String getPermissionTip(final Context context, final String permission) {
        String tip = "";
        switch (permission) {
            case Manifest.permission.CAMERA:
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                break;
            case Manifest.permission.WRITE_SETTINGS:
                break;
            case Manifest.permission.INTERNET:
                break;
        }
        return tip;
    }
}
