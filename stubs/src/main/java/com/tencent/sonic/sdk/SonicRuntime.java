// Stand-in for the Tencent VasSonic SDK (not served): only the members this app calls.
// What the engine needs from the host app.
package com.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }

    /** The folder for pages the sessions fetch ahead of the WebView. */
    public abstract File getSonicCacheDir();

    /** The User-Agent the sessions send. */
    public abstract String getUserAgent();
}
