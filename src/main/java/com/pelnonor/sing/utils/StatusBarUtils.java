package com.pelnonor.sing.utils;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * Status bar icon colour: dark icons ("light mode") on a light status bar, light icons on a dark
 * one.
 */
public class StatusBarUtils {

    /** True when the window's status bar colour is light, so its icons should be dark. */
    public static boolean getStatusBarLightMode(Activity activity) {
        return ColorUtils.calculateLuminance(activity.getWindow().getStatusBarColor()) > 0.5;
    }

    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
