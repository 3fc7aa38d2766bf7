/*
 * Handles the cancel button of an SSL error dialog. It cancels the pending load through the
 * SslErrorHandler and logs the page URL and the primary SSL error code as quit by the user. The
 * dialog, handler, view and error are fixed when the listener is built.
 */
package com.pelnonor.sing.ui.webview;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pelnonor.sing.utils.LogUtils;

/**
 * 点击取消按钮
 */
class SslCancelClickListener implements DialogInterface.OnClickListener {

    final WebView view;
    final SslErrorHandler handler;
    final SslError error;
    final SslErrorDialog owner;

    SslCancelClickListener(SslErrorDialog owner, SslErrorHandler handler, WebView view, SslError error) {
        this.owner = owner;
        this.handler = handler;
        this.view = view;
        this.error = error;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
        LogUtils.log("ANWebView", "onReceivedSslError For Google: " + view.getUrl() + " error:" + error.getPrimaryError() + " quit by user choice");
    }
}
