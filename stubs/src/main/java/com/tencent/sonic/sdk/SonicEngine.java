// Stand-in for the Tencent VasSonic SDK (not served): only the members this app calls. It makes
// the sessions that fetch pages ahead of the WebView.
package com.tencent.sonic.sdk;

import java.io.File;

public class SonicEngine {
    private static SonicEngine instance;
    private final SonicRuntime runtime;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine(runtime, config);
        }
        return instance;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()!");
        }
        return instance;
    }

    /** Null for an empty url. */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        return new SonicSession(url, config, runtime);
    }

    /** Deletes the fetched pages. */
    public boolean cleanCache() {
        File[] files = runtime.getSonicCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return true;
    }
}
