// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served): only the members this app calls.
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.log.IShareLogger;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.UUID;

/**
 * registerApp keeps the app key and configuration; shareNote hands a note to the Xiaohongshu app and
 * returns the session id under which the share callback later reports. Where the app is not installed
 * (as here) the share fails, reported on the main thread to the callback set at that time.
 */
public class XhsShareSdk {
    public static final int ERROR_NOT_REGISTERED = 1;
    public static final int ERROR_APP_NOT_INSTALLED = 2;
    public static final int ERROR_BAD_NOTE = 3;
    public static final int ERROR_BAD_APP_KEY = 4;

    private static final String TAG = "XhsShareSdk";
    private static String appKey;
    private static XhsShareGlobalConfig config;
    private static volatile XhsShareCallback shareCallback;

    public static void registerApp(Context context, String key, XhsShareGlobalConfig cfg, XhsShareRegisterCallback callback) {
        if (context == null || key == null || key.isEmpty()) {
            if (callback != null) {
                callback.onError(ERROR_BAD_APP_KEY, "app key is empty", null);
            }
            return;
        }
        appKey = key;
        config = cfg != null ? cfg : new XhsShareGlobalConfig();
        log("registerApp");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        final String sessionId = UUID.randomUUID().toString();
        if (appKey == null) {
            fail(sessionId, ERROR_NOT_REGISTERED, "registerApp was not called");
        } else if (note == null || note.videoInfo == null || note.videoInfo.video == null || note.videoInfo.video.uri == null) {
            fail(sessionId, ERROR_BAD_NOTE, "the note has no video");
        } else if (!XhsShareSdkTools.isXhsInstalled(context)) {
            fail(sessionId, ERROR_APP_NOT_INSTALLED, "Xiaohongshu app is not installed");
        } else {
            // The stub hands the video to the Xiaohongshu app with a plain ACTION_SEND intent and
            // never reports success, so onSuccess and onError2 are never called here, while the
            // SDK reports each share's outcome to the callback.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(XhsShareSdkTools.XHS_PACKAGE);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, note.videoInfo.video.uri);
            intent.putExtra(Intent.EXTRA_TITLE, note.title);
            intent.putExtra(Intent.EXTRA_TEXT, note.content);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            log("shareNote sent " + sessionId);
        }
        return sessionId;
    }

    private static void fail(final String sessionId, final int code, final String message) {
        log("shareNote failed: " + message);
        new Handler(Looper.getMainLooper()).post(() -> {
            XhsShareCallback callback = shareCallback;
            if (callback != null) {
                callback.onError(sessionId, code, message, null);
            }
        });
    }

    private static void log(String message) {
        IShareLogger logger = config != null ? config.logger() : null;
        if (logger != null) {
            logger.d(TAG, message);
        }
    }
}
