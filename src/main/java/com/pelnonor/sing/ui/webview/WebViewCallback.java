/*
 * Receives what ANWebViewImpl reports from its WebView: load progress, page start and finish,
 * interception and override decisions, the view to detach on destroy, and the view for initSonic.
 * Both shouldInterceptRequest forms get the default response and return the one to use.
 */
package com.pelnonor.sing.ui.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewCallback {
    void onProgressChanged(int progress);

    void removeView(WebView view);

    int getProgress();

    void onPageFinished(WebView view, String url);

    void onPageStarted();

    void initSonic(WebView webView);

    WebResourceResponse shouldInterceptRequest(WebView view, String url, WebResourceResponse superClassResponse);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, WebResourceResponse superClassResponse);
}
