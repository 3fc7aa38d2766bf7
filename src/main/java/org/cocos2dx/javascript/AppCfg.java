/*
 * Every value is a static field with a bare setter and getter, so whatever was set last wins and
 * nothing is checked. Only mainHandler is built on demand and only appLang has a default; every
 * other field stays null or false until a caller sets it.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.ApplicationLifeCycle;

import com.pelnonor.sing.MainActivity;

/**
 * Process-wide state shared by the Flutter host, the Cocos game and the MIDI code.
 */
public class AppCfg {
    private static Application application;
    private static Handler mainHandler;
    private static ApplicationLifeCycle appLifeCycle;
    private static MainActivity mainActivity;
    private static AppActivity cocosActivity;
    /**
     * volatile, so a change made on one thread is seen by readers on others; the other fields have
     * no such guarantee.
     */
    private static volatile boolean cocosRunning;
    private static Uri outerUri;
    private static String bleAddress;
    // One user token, stored by setToken and read by getUToken.
    private static String token;
    private static String appLang = "简体中文";

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApp() {
        return application;
    }

    /**
     * Throws NullPointerException if called before setApplication.
     */
    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    /**
     * synchronized so two first callers cannot each create a Handler; every later call returns the
     * same one.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void setAppLifeCycle(ApplicationLifeCycle lifeCycle) {
        appLifeCycle = lifeCycle;
    }

    public static ApplicationLifeCycle getAppLifeCycle() {
        return appLifeCycle;
    }

    /**
     * Keeps the last activity passed; nothing here clears it.
     */
    public static void registeMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * AppActivity sets itself here in onCreate and clears it in onDestroy only while it is still
     * the one registered.
     */
    public static void setCocosActivity(AppActivity activity) {
        cocosActivity = activity;
    }

    public static AppActivity getCocosActivity() {
        return cocosActivity;
    }

    public static void setCocosRunning(boolean running) {
        cocosRunning = running;
    }

    public static boolean getCocosRunning() {
        return cocosRunning;
    }

    public static void setOuterUri(Uri uri) {
        outerUri = uri;
    }

    public static Uri getOuterUri() {
        return outerUri;
    }

    public static void setBleAddress(String address) {
        bleAddress = address;
    }

    public static String getBleAddress() {
        return bleAddress;
    }

    public static void setToken(String userToken) {
        token = userToken;
    }

    public static String getUToken() {
        return token;
    }

    public static void setAppLang(String lang) {
        appLang = lang;
    }

    public static String getAppLang() {
        return appLang;
    }
}
