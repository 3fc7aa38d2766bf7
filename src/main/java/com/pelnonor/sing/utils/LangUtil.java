/*
 * Moves the app language between Android locales and the label kept in AppCfg. updateConfiguration
 * reads the saved "application_language" preference, sets Simplified Chinese, English or the
 * device default on the resources' configuration, and pushes a label to AppCfg. createResources
 * goes the other way, building a context whose locale comes from AppCfg's label.
 */
package com.pelnonor.sing.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import org.cocos2dx.javascript.AppCfg;

public class LangUtil {

    private static final String TAG = "LangUtil";

    /**
     * From API 24 the first entry of the locale list is used; older releases only have the single
     * config.locale field.
     */
    private static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = config.getLocales().get(0);
        } else {
            sysLocale = config.locale;
        }
        return sysLocale;
    }

    /**
     * Only an exact match with zh_CN gives the Chinese label, so zh_TW or a bare zh locale is
     * labelled English.
     */
    public static void afterSetAppLang(Context context, Locale sysLocale) {
        if (sysLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            Log.d(TAG, "LANG:SIMPLIFIED_CHINESE");
            AppCfg.setAppLang("简体中文");
        } else {
            AppCfg.setAppLang("English");
            Log.d(TAG, "LANG:ENGLISH");
        }
    }

    /**
     * Any label other than the Chinese one gives English. The configuration is changed in place
     * before being wrapped into a new context.
     */
    public static Context createResources(Context base) {
        // 设置语言
        Configuration configuration = base.getResources().getConfiguration();

        if (AppCfg.getAppLang().equals("简体中文")) {
            configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else {
            configuration.setLocale(Locale.ENGLISH);
        }
        return base.createConfigurationContext(configuration);
    }

    public static void updateConfiguration(Context context) {
        String lang = SharedPreferenceUtils.get(AppCfg.getAppContext(), "application_language", "").toString();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The device default stays in place when nothing is saved, that is, when the stored value
        // is empty.
        configuration.setLocale(Locale.getDefault());

        // The "zh" test comes first, so "zh-Hant" gives Simplified Chinese, "en-GB" gives English,
        // and an unmatched value such as "fr" also falls back to Simplified Chinese.
        if (!lang.isEmpty()) {
            if (lang.contains("zh")) {
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (lang.contains("en")) {
                configuration.setLocale(Locale.ENGLISH);
            } else {
                // Default 简体中文
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
            }
        }
        afterSetAppLang(context, getCurrentLocale(context)); // 设置cocos的语言

        resources.updateConfiguration(configuration, dm);
    }
}
