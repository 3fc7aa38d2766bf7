/*
 * Abstract screen hosting one WebView that loads an entry URL taken from the launching intent and
 * hands page-specific decisions to subclasses. onCreate builds the WebView before calling
 * super.onCreate. initAfterLayout puts it into the layout, installs a WebViewClient, applies
 * settings and loads the URL. onPause, onResume and onDestroy pause, resume and tear it down. The
 * client shows a progress dialog while a page loads, reveals the hidden WebView when loading
 * finishes, handles two URL prefixes itself and passes every other navigation to
 * shouldOverrideUrl.
 */
package com.pelnonor.sing.zhsPay.code.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pelnonor.sing.R;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.zhsPay.code.BaseActivity;

import java.util.HashMap;

import org.cocos2dx.javascript.AppCfg;

public abstract class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    protected static final String ENTRY_URL_KEY = "entry_url";
    protected static final String ENTRY_PARAMS_KEY = "entry_params";
    /**
     * Navigations whose URL starts with this prefix close the screen, e.g. xyz:back and
     * xyz:back?from=page both finish the activity.
     */
    private static final String BACK_URL = "xyz:back";
    /**
     * Navigations starting with this are consumed with no other action; it does not start with
     * xyz:back, so the back check before it never catches it.
     */
    private static final String HIDE_LOADING_URL = "xyz://onHideLoading";

    RelativeLayout labContainer;
    LinearLayout contentContainer;
    WebView webView;
    LinearLayout loadingLayout;
    TextView titleText;
    ImageView backButton;
    protected String entryUrl;
    protected HashMap webParams;
    private Dialog networkErrorDialog;

    /**
     * Called for each navigation not handled by the built-in prefixes; returning true keeps the
     * WebView from loading the URL.
     */
    protected abstract boolean shouldOverrideUrl(WebView view, String url);
    /**
     * Invoked from onPageFinished after the loading dialog is dismissed and before the WebView is
     * made visible, once per finished page.
     */
    protected abstract void onPageLoaded();

    protected boolean shouldShowLoading() { return true; }
    protected ViewGroup getLabContainer() { return labContainer; }

    /**
     * Caches the URL after the first non-empty read; returns null when it was never set and the
     * intent has no extras or no entry_url string.
     */
    protected String getEntryUrl() {
        if (!TextUtils.isEmpty(entryUrl)) {
            return entryUrl;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            entryUrl = bundle.getString(ENTRY_URL_KEY);
        }
        return entryUrl;
    }
    
    /**
     * Reads the serializable map from the extras only while webParams is still null, then falls
     * back to an empty map, so the result is never null and later calls return the same instance.
     */
    public HashMap getWebParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && this.webParams == null) {
            this.webParams = (HashMap)bundle.getSerializable(ENTRY_PARAMS_KEY);
        }
        if (this.webParams == null) {
            this.webParams = new HashMap();
        }
        return this.webParams;
    }



    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Shows at most one network error dialog at a time; its only button closes the activity, and
     * touches outside it don't dismiss it.
     */
    private void showNetworkErrorDialog() {
        if (this.networkErrorDialog != null && this.networkErrorDialog.isShowing()) {
            return;
        }
        this.networkErrorDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("网络好像有点问题，请重试")
                .setPositiveButton("确定", (dialog, which) -> WebViewActivity.this.finish())
                .create();
        this.networkErrorDialog.setCanceledOnTouchOutside(false);
        this.networkErrorDialog.show();
    }

    /**
     * Looks up the views, puts the WebView built in onCreate into the content container, then
     * configures and loads it; webView must already be non-null because it is dereferenced without
     * a check.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void initAfterLayout() {
        labContainer = findViewById(R.id.lab_container);
        contentContainer = labContainer.findViewById(R.id.layout_webView);
        loadingLayout = labContainer.findViewById(R.id.layout_loading);
        titleText = labContainer.findViewById(R.id.tv_title);
        backButton = labContainer.findViewById(R.id.btn_back);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(contentLayoutParams);
        // WebView添加到contentLayout中
        contentContainer.addView(webView);

        webView.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(v -> {
            finish();
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: " + url);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDialog();
                // 页面加载完成
                WebViewActivity.this.onPageLoaded();
                // 显示WebView
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                // The back prefix is checked first; a match finishes the activity, and returning
                // true stops the WebView from navigating to it.
                if (url.startsWith(BACK_URL)) {
                    finish();
                    return true;
                } else if (url.startsWith(HIDE_LOADING_URL)) {
                    return true;
                }
                // Any other URL, e.g. an ordinary https page, goes to the subclass, whose return
                // value decides whether the WebView loads it.
                return WebViewActivity.this.shouldOverrideUrl(view, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "WebView error: " + errorCode + " desc: " + description + " Url: " + view.getUrl());
            }

            @Override
            @RequiresApi(api = 23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "WebView error: " + error.getErrorCode() + " desc: " + error.getDescription() + " Url: " + request.getUrl());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load here without asking the user.
                handler.cancel();
                LogUtils.log(TAG, "onReceivedSslError For No-Google: " + view.getUrl() + " error:" + error.getPrimaryError());
            }
        });
        initWebViewSettings();
        final String url = getEntryUrl();
        Log.d(TAG, "entryUrl: " + url);
        webView.loadUrl(url);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void initWebViewSettings(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        // Access to local files and cross-origin access from file URLs are all turned off, so
        // pages can't read local files through file: URLs.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_webview;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The WebView is created before super.onCreate, using the application context rather than
        // the activity; the null check keeps an existing instance.
        if (webView == null) {
            webView = new WebView(AppCfg.getAppContext());
            // Rendering starts in software; onResume switches to LAYER_TYPE_NONE and onPause
            // switches back to software.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        hideSystemUi();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Loading an empty page stops the current one before history is cleared; the view is
            // detached from its parent before destroy, and the field is nulled so the onPause and
            // onResume guards skip it afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史记录
            webView.clearHistory();
            contentContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
            // one; resumeTimers in onResume undoes it.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
            webView.resumeTimers();
            webView.onResume();
        }
    }

    protected void finishOnError(int errorCode) {
        finish();
    }

}
