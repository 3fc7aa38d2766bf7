package com.pelnonor.sing.utils;

import android.content.Context;

import org.cocos2dx.javascript.AppPermission;

/**
 * Runtime permission check for the app's screens; the work is AppPermission's.
 */
public class PermissionUtil {
    /** "" when granted, otherwise the permission to request. */
    public static String checkNormalPermission(Context context, String permission) {
        return AppPermission.checkNormalPermission(context, permission);
    }
}
