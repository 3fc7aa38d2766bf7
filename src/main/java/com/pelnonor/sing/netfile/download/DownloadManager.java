/*
 * Singleton that turns a download request into a DownloadTask and runs it on the configured
 * executor, with a semaphore sized from maxDownloadCount capping how many tasks run at once. init
 * must be called before download, which reads the configuration and semaphore that init sets.
 */
package com.pelnonor.sing.netfile.download;

import android.net.Uri;

import com.pelnonor.sing.netfile.download.e.DownloadCallback;

import java.io.File;
import java.util.concurrent.Semaphore;

import okhttp3.OkHttpClient;

/**
 * Downloads files over OkHttp on the configured executor into the cache folder, under
 * download/&lt;type&gt;/&lt;id&gt;/, at most maxDownloadCount at a time.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();
    private DownloadConfiguration configuration;
    private Semaphore running;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void init(DownloadConfiguration configuration) {
        this.configuration = configuration;
        // With 0 permits every task would block forever in acquire, so at least one permit is
        // given.
        running = new Semaphore(Math.max(1, configuration.maxDownloadCount));
    }

    public DownloadTask download(int type, String id, String url, String md5, DownloadCallback callback) {
        // The file is named after the URL's last path segment, so a path of /a/b.mp3 gives b.mp3;
        // a URL with no segment falls back to "file".
        String name = Uri.parse(url).getLastPathSegment();
        File dir = new File(configuration.context.getCacheDir(), "download/" + type + "/" + id);
        DownloadTask task = new DownloadTask(type, id, url, md5,
                new File(dir, name == null ? "file" : name), configuration.retryCount, client, callback);
        configuration.executorService.execute(() -> {
            running.acquireUninterruptibly();
            try {
                task.run();
            } finally {
                running.release();
            }
        });
        return task;
    }
}
