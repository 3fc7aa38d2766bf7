// Stand-in for the Tencent VasSonic SDK (not served): only the members this app calls. A session
// fetches its url ahead of the WebView into the cache folder, and the WebView gets the page from
// there when it is ready in time.
package com.tencent.sonic.sdk;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SonicSession {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    final String url;
    private final SonicSessionConfig config;
    private final File cacheFile;
    private volatile byte[] page;
    private volatile boolean destroyed;
    volatile boolean finished;
    private SonicSessionClient client;

    SonicSession(String url, SonicSessionConfig config, SonicRuntime runtime) {
        this.url = url;
        this.config = config;
        cacheFile = new File(runtime.getSonicCacheDir(), Integer.toHexString(url.hashCode()) + ".html");
        // Each session fetches on a daemon thread of its own, started by the constructor, while
        // VasSonic runs session work on its own thread pool.
        Thread fetch = new Thread(() -> fetch(runtime.getUserAgent()), "sonic-session");
        fetch.setDaemon(true);
        fetch.start();
    }

    private void fetch(String userAgent) {
        // Only the User-Agent header is sent, and the whole body is stored and served as it is,
        // with none of VasSonic's etag or template checks.
        Request request = new Request.Builder().url(url).header("User-Agent", userAgent).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null && !destroyed) {
                byte[] body = response.body().bytes();
                cacheFile.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                    out.write(body);
                }
                page = body;
            }
        } catch (IOException | IllegalArgumentException e) {
            page = readCache();
        }
    }

    private byte[] readCache() {
        try {
            return cacheFile.exists() ? Files.readAllBytes(cacheFile.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean bindClient(SonicSessionClient sessionClient) {
        if (destroyed || client != null) {
            return false;
        }
        client = sessionClient;
        sessionClient.session = this;
        return true;
    }

    void onClientReady() {
        byte[] ready = page;
        if (ready != null && config.supportLocalServer) {
            client.loadDataWithBaseUrl(url, new String(ready, StandardCharsets.UTF_8), "text/html", "utf-8");
        } else {
            client.loadUrl(url, null);
        }
    }

    Object onClientRequestResource(String requestUrl) {
        byte[] ready = page;
        if (destroyed || finished || ready == null || !url.equals(requestUrl)) {
            return null;
        }
        return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(ready));
    }

    public void destroy() {
        destroyed = true;
        if (client != null) {
            client.session = null;
            client = null;
        }
    }
}
