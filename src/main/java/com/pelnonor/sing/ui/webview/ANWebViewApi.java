/*
 * Declares the operations a caller uses on a single WebView: create it, configure it, bind its
 * clients, load pages, navigate, run JavaScript, pause, resume and destroy it. ANWebViewImpl
 * provides them and reports events back through WebViewCallback.
 */
package com.pelnonor.sing.ui.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * webview的api
 */

public interface ANWebViewApi {
    void loadUrl(String url);

    void pause();

    void resume();

    boolean canGoBack();

    void evaluateJavascript(String js, ValueCallback<String> resultCallback);

    void loadUrlWithHeaders(String url, HashMap<String, String> extraHeaders);

    void applySettings(String userAgentString);

    void goBack();

    void addJavascriptInterface(Object webInterface, String name);

    String getUrl();

    void bindChromeClient();

    void destroy();

    String getOriginalUrl();

    void create();

    WebView getWebView();

    int getProgress();

    void bindWebViewClient();

    void initSonic();

}
