/*
 * Handles the continue button of an SSL error dialog. It tells the SslErrorHandler to proceed, so
 * the page loads despite the certificate error, and logs the page URL and primary error code as
 * ignored by the user. The dialog, handler, view and error are fixed at construction.
 */
package com.pelnonor.sing.ui.webview;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pelnonor.sing.utils.LogUtils;

/**
 * 点击继续按钮，忽略 ssl 校验错误
 */

class SslProceedClickListener implements DialogInterface.OnClickListener {

    final WebView view;
    final SslErrorHandler handler;
    final SslError error;
    final SslErrorDialog owner;

    SslProceedClickListener(SslErrorDialog owner, SslErrorHandler handler, WebView view, SslError error) {
        this.owner = owner;
        this.handler = handler;
        this.view = view;
        this.error = error;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
        LogUtils.log("ANWebView", "onReceivedSslError For Google: " + view.getUrl() + " error:" + error.getPrimaryError() + " ignore by user choice");
    }
}
