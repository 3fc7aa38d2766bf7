/*
 * Base activity that hosts a web view, loads an entry URL taken from intent extras and handles the
 * web view's callbacks. onCreate gets the web view from the BaseWebView holder, and initViews
 * places and configures it. The initSonic callback then runs setupSonic, which loads the page
 * either through a Sonic session or directly, with headers parsed from the params extra. Page
 * events drive a progress dialog or an inline progress bar depending on the isThird entry. Back
 * and hide-loading URLs are handled here before subclasses see the rest, and requests may be
 * answered by the Sonic client.
 */
package com.pelnonor.sing.ui.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.pelnonor.sing.R;
import com.pelnonor.sing.mvp.BaseActivity;
import com.pelnonor.sing.mvp.MvpContract;
import com.pelnonor.sing.sonic.SonicSessionClientImpl;
import com.pelnonor.sing.utils.DeviceUtils;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.utils.StatusBarUtils;
import com.pelnonor.sing.utils.TrackUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewActivity<P extends MvpContract.MvpPresenter> extends BaseActivity<P> implements WebViewCallback {

    /**
     * entry_url holds the page address and entry_params a serialized HashMap; digestHeader is the
     * JSON member read from the separate params extra.
     */
    protected static final String entryUrlKey = "entry_url";
    protected static final String entryParamsKey = "entry_params";
    protected static final String digestHeaderKey = "digestHeader";
    private static final String TAG = "WebViewActivity";
    /**
     * Both are matched as prefixes with startsWith in shouldOverrideUrlLoading.
     */
    private static final String backScheme = "xyz:back";
    private static final String hideLoadingUrl = "xyz://onHideLoading";
    @BindView(R.id.layout_webView)
    LinearLayout llWebView;
    @BindView(R.id.rl_title)
    LinearLayout rlTitle;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.progress_bar1)
    ProgressBar progressBar;
    protected String entryUrl;
    protected HashMap paramsMap;
    RelativeLayout labContainer;
    ANWebViewApi webView;
    private JSONObject extraParams;
    private Dialog errorDialog;
    private SonicSession sonicSession;
    private SonicSessionClientImpl sonicClient;
    /**
     * True only when the isThird entry equals "1"; it switches loading feedback from the dialog to
     * the inline bar.
     */
    private Boolean isThirdParty = false;

    /**
     * The load goes through Sonic only when both a session and a client exist; createSession can
     * return null, and then the URL is loaded directly. Hardware acceleration is forced on the
     * window only on the Sonic path, and clientReady comes last, after the web view and headers
     * are bound.
     */
    private void setupSonic() {

        String entryUrl = getEntryUrl();
        Log.d(TAG, "initSonic-entryUrl: " + entryUrl);
        if (shouldUseSonic()) {
            sonicClient = new SonicSessionClientImpl();

            SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
            builder.setSupportLocalServer(true);

            sonicSession = SonicEngine.getInstance().createSession(entryUrl, builder.build());
        }
        if (sonicSession != null && sonicClient != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            sonicSession.bindClient(sonicClient);
            sonicClient.bindWebView(webView.getWebView());
            Log.d(TAG, "runHere: 1");
            sonicClient.setHeaders(getHeaderParams());
            sonicClient.clientReady();
        } else {
            // No session: the client would answer every request with nothing, so it is dropped.
            sonicClient = null;
            webView.loadUrlWithHeaders(entryUrl, getHeaderParams());
        }
    }

    private void showNetworkErrorDialog() {
        // Only one dialog is shown at a time; confirming closes the activity, and touches outside
        // cannot dismiss it.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        errorDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("网络好像有点问题，请重试").setPositiveButton("确定", (dialog, which) -> finish()).create();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    protected void onBackAction(int scene) {
        finish();
    }

    protected abstract void onPageLoaded();

    @Override
    protected void initViews() {
        // Needs webView from onCreate. The web view fills the layout and gets its clients before
        // its settings, and initSonic is called last so the page loads only after setup. A failure
        // while binding the WebViewClient is printed and setup goes on.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.getWebView().setLayoutParams(lp);
        llWebView.addView(webView.getWebView());
        ivClose.setOnClickListener(v -> finish());
        webView.bindChromeClient();

        try {
            webView.bindWebViewClient();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String userAgent = "";
        if (getParamsMap().containsKey("userAgent")) {
            userAgent = (String) getParamsMap().get("userAgent");
        }
        Log.d(TAG, "userAgent: " + userAgent);
        webView.applySettings(userAgent);
        webView.initSonic();
    }

    protected abstract boolean handleUrlOverride(WebView view, String url);

    protected ViewGroup getContainer() {
        return labContainer;
    }

    /**
     * No presenter by default; subclasses override this when they need one.
     */
    @Override
    protected P createPresenter() {
        return null;
    }

    /**
     * Returns -1 when the entry is absent; a stored value must be an Integer for the cast.
     */
    protected int getUserLeaveStatus() {
        if (getParamsMap().containsKey("userLeaveStatus")) {
            return (int) getParamsMap().get("userLeaveStatus");
        }
        return -1;
    }

    /**
     * Caches the first non-empty value; returns null when the extras are missing or have no
     * entry_url.
     */
    protected String getEntryUrl() {
        if (!TextUtils.isEmpty(entryUrl)) {
            return entryUrl;
        }
        final Bundle bd = getIntent().getExtras();
        if (bd != null) {
            entryUrl = bd.getString(entryUrlKey);
        }
        return entryUrl;
    }

    /**
     * Parses a JSON string, reads its digestHeader object and copies four string members into a
     * map. Example: {"digestHeader":{"timestamp":"1","random":"r","token":"t","digest":"d"}} gives
     * a map with those four keys. A missing object, malformed text or a null argument all give
     * null, the last one through the caught exception.
     */
    public HashMap getDigestHeader(String digestHeader) {
        try {
            JSONObject jo = new JSONObject(digestHeader);
            jo = JSONObjectUtil.safeReadObject(jo, digestHeaderKey);
            if (jo == null) {
                Log.d(TAG, "digestHeaders parse null");
                return null;
            }
            String timestamp = JSONObjectUtil.safeReadString(jo, "timestamp");
            String random = JSONObjectUtil.safeReadString(jo, "random");
            String token = JSONObjectUtil.safeReadString(jo, "token");
            String digest = JSONObjectUtil.safeReadString(jo, "digest");

            HashMap headers = new HashMap();
            headers.put("timestamp", timestamp);
            headers.put("random", random);
            headers.put("token", token);
            headers.put("digest", digest);
            return headers;
        } catch (Exception e) {
            Log.d(TAG, "onCreate: JSONException=" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the params extra, not entry_params, and returns null when there are no extras or
     * parsing fails.
     */
    public HashMap getHeaderParams() {
        final Bundle bd = getIntent().getExtras();
        if (bd != null) {
            String params = bd.getString("params");
            return getDigestHeader(params);

        }
        return null;
    }

    /**
     * Reads entry_params once and caches it. Never returns null: a missing map becomes an empty
     * one that is cached too, so the extras are not read again.
     */
    public HashMap getParamsMap() {
        final Bundle bd = getIntent().getExtras();
        if (bd != null && paramsMap == null) {
            paramsMap = (HashMap) bd.getSerializable(entryParamsKey);
        }
        Log.d(TAG, "runHere: 4:" + paramsMap);
        if (paramsMap == null) {
            paramsMap = new HashMap();
        }
        return paramsMap;
    }

    /**
     * 返回 进度
     * @return
     */
    @Override
    public int getProgress() {
        if (getWebView() == null) return 0;
        return getWebView().getProgress();
    }

    /**
     * 获取webView对象
     * @return
     */
    public ANWebViewApi getWebView() {
        return webView;
    }

    /**
     * Compares the value's text, so both Boolean true and the string "true" count.
     */
    protected boolean isMorning() {
        if (getParamsMap().containsKey("isMorning")) {
            if (getParamsMap().get("isMorning") != null) {
                return getParamsMap().get("isMorning").toString().equals("true");
            }
        }
        return false;
    }

    @Override
    public void initSonic(WebView webView) {
        setupSonic();
    }

    /**
     * Subclasses return false to load the entry URL directly.
     */
    protected boolean shouldUseSonic() {
        return true;
    }

    /**
     * 上报状态
     */
    protected void reportAppStatus() {
        reportDeviceInfo("evtAppStatus");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        StatusBarUtils.setStatusBarLightMode(this, StatusBarUtils.getStatusBarLightMode(this));
        // Assigned before super.onCreate, so any hook the base class runs during creation already
        // has a web view.
        webView = BaseWebView.getInstance().createWebView(this, this);
        super.onCreate(savedInstanceState);

        if (getParamsMap().containsKey("isThird")) {
            // The isThird entry must be a String; any value other than "1" counts as first-party.
            isThirdParty = ((String) getParamsMap().get("isThird")).equals("1");
        }

        // reportDeviceInfo reads the app version through this view's context, so it can only run
        // after this lookup.
        labContainer = findViewById(R.id.lab_container);
    }

    @Override
    public void onDestroy() {
        // The Sonic session goes first. The web view is then destroyed and detached from its
        // parent, and dialogs close before the base teardown.
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        webView.destroy();
        llWebView.removeView(webView.getWebView());
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Sonic hears about the finished page only on the Sonic path; the loading dialog is
        // dismissed before the subclass hook runs.
        if (sonicClient != null) {
            sonicClient.pageFinish(url);
        }
        dismissDialog();
        onPageLoaded();
    }

    @Override
    public void onPageStarted() {
        Log.d(TAG, "onPageStarted(): showProgressBar" + isThirdParty);
        if (!isThirdParty){
            showProgressDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            webView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Third-party pages show the inline bar until progress passes 90: at 90 it still shows, at
        // 91 it hides. Other pages never show the bar because they use the dialog.
        if (isThirdParty){
            if (progress>90){
                progressBar.setVisibility(View.GONE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resume();
    }

    @Override
    public void removeView(WebView webView) {
        llWebView.removeView(webView);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, WebResourceResponse webResourceResponse) {
        // The response given (Sonic's page, through the URL overload) wins over the subclass hook.
        return webResourceResponse != null ? webResourceResponse : shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // xyz:back closes the activity. The hide-loading URL is consumed, so the web view does not
        // navigate to it. Every other URL goes to the subclass.
        if (url.startsWith(backScheme)) {
            finish();
            return true;
        }

        if (url.startsWith(hideLoadingUrl)) {
            return true;
        }

        return handleUrlOverride(view, url);
    }

    /**
     * Hook for subclasses; returning null lets the web view load the request normally.
     */
    protected WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    /**
     * With a Sonic client, the client's answer replaces the given response even when that answer
     * is null; without one, the given response passes through.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url, WebResourceResponse webResourceResponse) {
        LogUtils.log(TAG, "!!shouldInterceptRequest: " + url);
        if (sonicClient != null) {
            return (WebResourceResponse) sonicClient.requestResource(url);
        }
        return webResourceResponse;
    }


    /**
     * Builds a JSON object of device and app fields and calls the page's app_invoke function with
     * the event name and that object. Example: reportAppStatus runs
     * javascript:app_invoke('evtAppStatus',{...}); where the JSON text serves as a script object
     * literal. A JSONException is printed and nothing is sent.
     */
    public void reportDeviceInfo(String evtName) {
        int userLeaveStatus = getUserLeaveStatus();

        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("isUserOnLeave", userLeaveStatus);//学生是否在休假
            deviceInfo.put("platform", "android");
            deviceInfo.put("channel_id", DeviceUtils.getChannelId());
            deviceInfo.put("imei", DeviceUtils.getDeviceId());
            deviceInfo.put("android_id", DeviceUtils.getAndroidId());
            deviceInfo.put("sc_device_id", TrackUtils.getSensorAnonymousId());
            deviceInfo.put("device_model", DeviceUtils.getDeviceModel());
            deviceInfo.put("device_version", DeviceUtils.getOSVersion());
            deviceInfo.put("app_version", DeviceUtils.getAppVersionName(labContainer.getContext()));
            deviceInfo.put("app_have_storage", true);    //是否开通存储权限
            deviceInfo.put("app_have_log", true);        //是否开通日志权限
            deviceInfo.put("package_channel", DeviceUtils.getChannelId());
            deviceInfo.put("anonymous_id", TrackUtils.getSensorAnonymousId());
            deviceInfo.put("source_app_id", "8");        //来源于哪个应用
            deviceInfo.put("device_user_name", DeviceUtils.getDeviceUserDefinedName());
            deviceInfo.put("os", DeviceUtils.getOSVersion());
            deviceInfo.put("manu", DeviceUtils.getDeviceManufacturer());
            deviceInfo.put("device_type", "1");

            Log.d(TAG, " : " + deviceInfo.toString());
            String sendData = String.format("javascript:app_invoke('%s',%s);", evtName, deviceInfo.toString());

            webView.evaluateJavascript(sendData, result -> {
                Log.d(TAG, " : " + result);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
