/*
 * Runnable that fetches url with a blocking OkHttp call and streams the body into file, creating
 * parent folders as needed. Each failed attempt records its HTTP status and message, or ERROR_IO
 * and the exception text, before the loop tries again. After the last attempt the file is deleted
 * and only the final error reaches onFailure; a success calls onSuccess and ends the loop.
 */
package com.pelnonor.sing.netfile.download;

import com.pelnonor.sing.netfile.download.e.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: the url is fetched into file, tried again up to retryCount times, and the
 * callback hears the result once.
 */
public class DownloadTask implements Runnable {
    /** errorNumber for a failure without an HTTP status. */
    public static final int ERROR_IO = -1;

    public final int type;
    public final String id;
    public final String url;
    public final String md5;
    public final File file;
    private final int retryCount;
    private final OkHttpClient client;
    private final DownloadCallback callback;

    DownloadTask(int type, String id, String url, String md5, File file, int retryCount,
                 OkHttpClient client, DownloadCallback callback) {
        this.type = type;
        this.id = id;
        this.url = url;
        this.md5 = md5;
        this.file = file;
        this.retryCount = retryCount;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        int errorNumber = ERROR_IO;
        String errorName = "";
        // attempt runs from 0 to retryCount inclusive, so retryCount 2 gives three tries.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            // try-with-resources closes the response, and its body with it, after each attempt,
            // including the continue path.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    errorNumber = response.code();
                    errorName = response.message();
                    continue;
                }
                write(body.byteStream());
                callback.onSuccess(this, file);
                return;
            } catch (IOException | IllegalArgumentException e) {
                errorNumber = ERROR_IO;
                errorName = String.valueOf(e.getMessage());
            }
        }
        // Removes whatever a failed write left behind.
        file.delete();
        callback.onFailure(this, errorNumber, errorName);
    }

    private void write(InputStream in) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // FileOutputStream truncates the file, so a retry overwrites the bytes of an earlier
        // attempt.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
