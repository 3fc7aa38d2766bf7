/*
 * Wraps one WebView that lives from create() to destroy() and forwards its progress, page,
 * interception and navigation events to the WebViewCallback given at construction. create() must
 * run before applySettings, bindChromeClient, bindWebViewClient and initSonic, because those use
 * the WebView without a null check. Most other methods skip their work or return a default ("", 0,
 * false) when there is no WebView. Each intercepted request goes to the callback together with the
 * default response, so the callback decides what is served.
 */
package com.pelnonor.sing.ui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.pelnonor.sing.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ANWebViewImpl implements ANWebViewApi {
    private static final String TAG = "ANWebView";
    /**
     * Only create() reads this. destroy() clears it, so a new instance is needed to build another
     * WebView.
     */
    private Context context;
    /**
     * Null before create() and after destroy(). The guarded methods test it and do nothing in that
     * case.
     */
    private WebView webView;
    /**
     * Receives every event from the bound clients, and destroy() uses it to detach the view, so it
     * must not be null when those run.
     */
    private WebViewCallback callback;

    public ANWebViewImpl(Context context, WebViewCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        // An empty string replaces the URL when no WebView exists.
        return webView == null ? "" : webView.getUrl();
    }

    @Override
    public void bindChromeClient() {
        // Requires create() first. Only progress reaches the callback; console messages keep the
        // default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                callback.onProgressChanged(newProgress);
            }
        });
    }

    @Override
    public void destroy() {
        if (webView != null) {
            // Loading an empty document stops the current page before teardown, and clearing
            // history drops the back stack.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            // The callback detaches the view from its parent before destroy(), since a WebView is
            // meant to be out of the view hierarchy when destroyed.
            callback.removeView(webView);
            webView.destroy();
            // Nulling the field turns later guarded calls into no-ops.
            webView = null;
        }
        // The context is released even when no WebView was ever created.
        context = null;
    }

    @Override
    public String getOriginalUrl() {
        return webView == null ? "" : webView.getOriginalUrl();
    }

    @Override
    public void create() {
        // Builds the view from the stored context but does not add it to any layout. The caller
        // obtains it through getWebView().
        webView = new WebView(context);
    }

    @Override
    public WebView getWebView() {
        // May return null before create() or after destroy().
        return webView;
    }

    @Override
    public int getProgress() {
        return webView == null ? 0 : webView.getProgress();
    }

    @Override
    public void bindWebViewClient() {
        // Requires create() first. It replaces any earlier WebViewClient on this view.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                callback.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: " + url);
                // Unlike onPageFinished, the callback gets neither the view nor the URL here; the
                // URL is only logged.
                callback.onPageStarted();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged and never reach the callback. The logged URL is the
                // view's current page, not failingUrl.
                LogUtils.log(TAG, "WebView error: " + errorCode + " desc: " + description + " Url: " + view.getUrl());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load here without asking the user. The proceed and
                // cancel dialog listeners are not involved on this path.
                handler.cancel();
                LogUtils.log(TAG, "onReceivedSslError For No-Google: " + view.getUrl() + " error:" + error.getPrimaryError());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    // The default response is computed first and passed along, so the callback can
                    // return it, replace it or return null. Null lets the WebView fetch the
                    // resource itself.
                    return callback.shouldInterceptRequest(view, request, super.shouldInterceptRequest(view, request));
                } catch (Exception e) {
                    // An exception thrown by the callback is printed and the request falls back to
                    // null instead of propagating into the WebView.
                    e.printStackTrace();
                }
                return null;
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request-object form of the error callback also only logs, here with the
                // request's own URL.
                LogUtils.log(TAG, "WebView error: " + error.getErrorCode() + " desc: " + error.getDescription() + " Url: " + request.getUrl());

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    // String-URL form of the same hand-off, with the same fallback to null on an
                    // exception.
                    return callback.shouldInterceptRequest(view, url, super.shouldInterceptRequest(view, url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log(TAG, "shouldOverrideUrlLoading: " + url);
                // The callback's answer is returned unchanged; true stops the WebView from loading
                // the URL itself.
                return callback.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    @Override
    public void initSonic() {
        // Hands the current view to the callback. It must run after create(), otherwise the
        // callback receives null.
        callback.initSonic(webView);
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void pause() {
        if (webView != null) {
            // Rendering switches to a software layer while paused. pauseTimers acts on all
            // WebViews in the process, not only this one.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    public void resume() {
        if (webView != null) {
            // Reverses pause() in the same order: default layer, global timers, then onResume.
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void applySettings(String userAgentString) {
        // Requires create() first. JavaScript, DOM storage and databases are on, file access is
        // off, and text zoom is fixed at 100 so system font scaling does not resize pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content modes exist only from Lollipop. This mode blocks http subresources on
            // https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // A null or empty value leaves the WebView's default UA in place.
        if (!TextUtils.isEmpty(userAgentString)) {
            try {
                // JSON 形式的 UA 中附带系统默认 UA，否则原样使用
                JSONObject jsonObject = new JSONObject(userAgentString);
                // Example: {"app":"x"} parses, gains a defaultUA key holding the system UA, and
                // its JSON text becomes the UA. A value such as abc/1.0 fails to parse and is used
                // as is.
                jsonObject.put("defaultUA", webView.getSettings().getUserAgentString());
                userAgentString = jsonObject.toString();
                webView.getSettings().setUserAgentString(userAgentString);
            } catch (JSONException e) {
                webView.getSettings().setUserAgentString(userAgentString);
            }
        }
    }

    @Override
    public boolean canGoBack() {
        return webView != null ? webView.canGoBack() : false;
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> resultCallback) {
        if (webView != null) {
            webView.evaluateJavascript(js, resultCallback);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object webInterface, String name) {
        if (webView != null) {
            // Has no effect before create(). The object becomes visible to page JavaScript under
            // the given name.
            webView.addJavascriptInterface(webInterface, name);
        }
    }

    @Override
    public void loadUrlWithHeaders(String url, HashMap<String, String> extraHeaders) {
        if (webView != null) {
            webView.loadUrl(url, extraHeaders);
        }
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }
}
