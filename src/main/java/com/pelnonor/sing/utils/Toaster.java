/*
 * Shows a short toast from any thread, always with the application context, so no activity has to
 * be alive or passed in.
 */
package com.pelnonor.sing.utils;

import android.os.Looper;
import android.widget.Toast;

import org.cocos2dx.javascript.AppCfg;

/**
 * Short toasts from any thread, shown with the application context.
 */
public class Toaster {

    public static void show(int resId) {
        show(AppCfg.getAppContext().getText(resId));
    }

    public static void show(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppCfg.getAppContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread, the same call is re-posted to the main handler, where the
            // looper check passes and the toast is built on the main thread.
            AppCfg.getMainHandler().post(() -> show(text));
        }
    }
}
