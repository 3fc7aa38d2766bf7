package com.pelnonor.sing.sonic;

import android.content.Context;
import android.webkit.WebSettings;

import com.tencent.sonic.sdk.SonicRuntime;

import java.io.File;

/**
 * The app's side of the Sonic engine: a cache folder and the WebView's User-Agent.
 */
public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    public File getSonicCacheDir() {
        return new File(context.getCacheDir(), "sonic");
    }

    @Override
    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }
}
