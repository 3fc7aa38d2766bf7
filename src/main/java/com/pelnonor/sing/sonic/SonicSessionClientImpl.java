package com.pelnonor.sing.sonic;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

/**
 * The WebView side of a Sonic session: the session loads its page into the bound WebView, with
 * the request headers given for the entry URL.
 */
public class SonicSessionClientImpl extends SonicSessionClient {
    private WebView webView;
    private HashMap<String, String> headers;

    /** Binds the WebView that shows the session's page. */
    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    /** The request headers sent when the URL itself is loaded (null: none). */
    public void setHeaders(HashMap headers) {
        this.headers = headers;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, baseUrl);
    }
}
