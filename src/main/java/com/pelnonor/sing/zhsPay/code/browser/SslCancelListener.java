/*
 * Dialog button handler that declines a WebView page after an SSL error: a click cancels the
 * pending load through the SslErrorHandler and logs the page URL with the primary error code.
 */
package com.pelnonor.sing.zhsPay.code.browser;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonor.sing.utils.LogUtils;

class SslCancelListener implements DialogInterface.OnClickListener {
    final WebViewClient callbacks;
    final SslErrorHandler handler;
    final WebView view;
    final SslError error;
    
    SslCancelListener(WebViewClient callbacks, SslErrorHandler handler, WebView view, SslError error) {
        this.callbacks = callbacks;
        this.handler = handler;
        this.view = view;
        this.error = error;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so this listener acts the same on whichever dialog button
        // it is attached to.
        handler.cancel();
        LogUtils.log("WebViewActivity", "onReceivedSslError For Google: " + view.getUrl() + " error:" + error.getPrimaryError() + " quit by user choice");
    }
}
