/*
 * Enqueues an update APK with the system DownloadManager into the app's external Downloads folder,
 * then listens for that download's completion broadcast and opens the package installer on the
 * saved file. Each startDownload registers its own receiver, which removes itself once its
 * download id is reported.
 */
package com.pelnonor.sing.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Downloads an update APK with the system download manager and offers to install it when it is
 * complete.
 */
public class VersionDownloadManager {
    private static final String TAG = "VersionDownloadManager";
    private final Context context;

    public VersionDownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the DownloadManager id, or -1 when no URL is given and nothing is enqueued.
     */
    public long startDownload(String url, String fileName) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.log(TAG, "no download url");
            return -1;
        }
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // Removes any earlier file with the same name, so the download is written into a fresh
        // file.
        file.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(file));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        // Registered on the application context, so the receiver outlives the screen that started
        // the download.
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Broadcasts for other downloads are ignored, and this receiver stays registered
                // for its own.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                c.unregisterReceiver(this);
                // Tries to install only the file this download wrote.
                install(file);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
        LogUtils.log(TAG, "download " + url + " -> " + file);
        return id;
    }

    private void install(File apk) {
        // NEW_TASK is needed because the activity is started from the application context; the
        // read grant lets the installer open the file's URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileUtils.getFileUri(context, apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
