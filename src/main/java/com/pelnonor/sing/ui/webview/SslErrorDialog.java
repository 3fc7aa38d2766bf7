package com.pelnonor.sing.ui.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Asks the user whether a page with a certificate error may still load; the buttons' listeners
 * proceed or cancel the load.
 */
class SslErrorDialog {
    private final Context context;

    SslErrorDialog(Context context) {
        this.context = context;
    }

    void show(WebView view, SslErrorHandler handler, SslError error) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("该网页的安全证书有问题，是否继续访问？")
                .setPositiveButton("继续", new SslProceedClickListener(this, handler, view, error))
                .setNegativeButton("取消", new SslCancelClickListener(this, handler, view, error))
                .setCancelable(false)
                .show();
    }
}
