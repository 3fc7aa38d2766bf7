package com.pelnonor.sing.zhsPay.code.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zenverio.smartpiano.util.DeviceUtil;
import com.pelnonor.sing.R;
import com.pelnonor.sing.utils.CheckDoubleClick;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.TrackUtils;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.message.JsMessage;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.JsCallback;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.JsCallbackTarget;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.model.JsError;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.model.TrackEvent;
import com.pelnonor.sing.zhsPay.flutterHandler.PayH5NativeHandler;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWebActivity extends WebViewActivity {

    private static final String TAG = "PayWebActivity";
    /**  URL Commands **/
    private static final String URL_CLOSE = "xyz://onClose";
    private static final String URL_SUB_FAIL = "xyz://onSubFail";
    private static final String URL_LOGIN_NEEDED = "xyz://onLoginNeeded";
    private static final String URL_SHOW_NTALKER = "xyz://onShowNTalker";
    private static final String URL_LOGIN_EXPIRATION = "xyz://onLoginExpiration";
    private static final String URL_PAY_SUCCESS = "xyz://onPaySuccess";
    private static final String URL_SIGNUP_CLASS_SUCCESS = "xyz://onSignupClassSucc";
    private static final String URL_REFRESH_TODAY_PLAN_TIMER = "xyz://refreshTodayPlanTimer";
    private static final String URL_REFRESH_USER_DATA = "xyz://onRefreshUserData";
    private static final String URL_WUXIANPU_PREFIX = "scores.example://";
    private static final String URL_AIPEILIAN =  "http://tutor.example";

    /** js msg **/
    private static final String EVT_FREQ_READY = "evtFreqReady";
    private static final String JUMP_TO_NATIVE_TYPE = "onJumpToNative";

    private String pendingPath;
    /**
     * 0 means no app payment is pending, 1 is set for weixin: URLs and 2 for alipays: URLs. Both
     * this field and pendingPath must be set before onPageLoaded reports a trade result.
     */
    private int payChannel;
    private JsBridge jsBridge;
    /**
     * Set only by the pay success URL. onDestroy calls payCancel while it is still false.
     */
    private boolean paid = false;

    @SuppressLint("JavascriptInterface")
    private void initJsBridge() {
        // Script evaluation requested by the bridge goes through evaluateJs, so it is posted to
        // the UI thread and skipped once the activity is finishing.
        jsBridge = new JsBridge((js, listener) -> evaluateJs(js, listener), new JsCallbackTarget() {
            @Override
            public void onError(JsError jsError) {
                Log.e(TAG, "onError: " + jsError.getMessage());
            }

            @Override
            public void webViewMsg(String messages) {
                Log.d(TAG, "webViewMsg: " + messages);
                if (TextUtils.isEmpty(messages)) return;
                try {
                    // Messages are JSON objects with a type field, and only onJumpToNative is
                    // acted on, by closing the page through returnToPage. Malformed JSON or any
                    // other exception raised while handling a message is caught and printed.
                    JSONObject jsonObject = new JSONObject(messages);
                    String type = JSONObjectUtil.safeReadString(jsonObject, "type");
                    switch (type){
                        case JUMP_TO_NATIVE_TYPE:
                            returnToPage(jsonObject);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTrack(TrackEvent trackEvent) {
                Log.d(TAG, "onTrack: " + trackEvent.toString());
                // A "user" event with non-empty data updates the user profile. Every other event,
                // including a user event with empty data, is tracked by its event name.
                if(!TextUtils.isEmpty(trackEvent.type) && trackEvent.type.equals("user") && !TextUtils.isEmpty(trackEvent.data)) {
                    TrackUtils.setUserProfile(trackEvent.data);
                } else {
                    TrackUtils.trackObj(trackEvent.event, trackEvent.data);
                }
            }

        });

        // Exposes the bridge object to page scripts under the name the bridge reports.
        getWebView().addJavascriptInterface(jsBridge.getJsInterface(), jsBridge.getInterfaceName());
    }

    private void pauseAudio() {
        // The command is sent through the page's app_invoke function, with no result callback.
        evaluateJs("javascript:app_invoke('pauseYinjiAudio');",null);
    }

    private void resumeAudio() {
        evaluateJs("javascript:app_invoke('resumeYinjiAudio');",null);
    }

    public static void start(Context packageContext, String url, HashMap params) {
        Intent intent = new Intent(packageContext, PayWebActivity.class);
        intent.putExtra("entry_url", url);
        intent.putExtra("entry_params", params);
        // A context that is not an Activity has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if(!(packageContext instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        packageContext.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    boolean handleUrlLoading(WebView webView, String url) {
        Log.d(TAG,"onReceiveWebUrlLoading: " + url);
        if (url.startsWith(URL_CLOSE)) {
            Log.e(TAG, "pay cancel");
            finishOnError(0);
            return true;
        } else if(url.startsWith(URL_SUB_FAIL)) {
            Log.e(TAG, "pay cancel");
            finishOnError(0);
            return true;
        } else if (url.startsWith(URL_LOGIN_NEEDED)) {
            finishOnError(9);
            return true;
        } else if(url.startsWith(URL_SHOW_NTALKER)) {
            // Show-talker, refresh-timer and refresh-user URLs are consumed with no action, so the
            // web view does not navigate to them.
            return true;
        } else if (url.startsWith(URL_LOGIN_EXPIRATION)) {
            Log.e(TAG, "token失效");
            // Login expiry starts the native login flow before closing with code 3.
            PayH5NativeHandler.toLogin();
            finishOnError(3);
            return true;
        }else if (url.startsWith(URL_PAY_SUCCESS)) {
            Log.e(TAG, "pay success ");
            paid = true;
            PayH5NativeHandler.paySuccess();
            finishOnError(1);
            return true;
        } else if(url.startsWith(URL_SIGNUP_CLASS_SUCCESS)) {
            finishOnError(7);
            return true;
        }else if(url.startsWith(URL_REFRESH_TODAY_PLAN_TIMER)) {
            return true;
        } else if(url.startsWith(URL_REFRESH_USER_DATA)) {
            return true;
        } else if(url.startsWith(URL_WUXIANPU_PREFIX)) {
            String path = url.replace(URL_WUXIANPU_PREFIX,"");
            if(!TextUtils.isEmpty(path)) {
                if (webView.canGoBack()){
                    webView.goBack();
                }
                pendingPath = path;

            }
            return true;
        } else if(url.startsWith("tel:")){
            dialPhone(url.substring("tel:".length()));
            return true;
        } else if(url.contains("wx.tenpay.com") && !DeviceUtil.isAppInstalled(this,"com.tencent.mm")) {
            Toast.makeText(this, getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT).show();
            return true;
        } else if(url.startsWith("weixin:")) {
            // The channel is recorded before the URL is handed to the external app, so a later
            // page load can report the result with type 1.
            payChannel = 1;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        } else if(url.contains("openapi.alipay.com") && !DeviceUtil.isAlipayInstalled(this)) {
            Toast.makeText(this, getString(R.string.alipay_not_installed), Toast.LENGTH_SHORT).show();
            return true;
        } else if(url.startsWith("alipays:")) {
            payChannel = 2;
            Log.e(TAG, "alipay client pay");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void initAfterLayout() {
        super.initAfterLayout();
        initJsBridge();
    }

    @Override
    protected void onPageLoaded() {
        if (jsBridge != null) {
            jsBridge.onPageFinished();
        }

        // Signals readiness to the page after the bridge has been told the page finished.
        sendMsgToJs(EVT_FREQ_READY, null);

        // The trade result is sent only when both a bill id and a channel are pending. On success
        // both are reset so the result is sent once; on failure they stay for the next load.
        if(!TextUtils.isEmpty(pendingPath) && (payChannel > 0) && notifyTradeResult(payChannel, pendingPath)) {
            payChannel = 0;
            pendingPath = "";
        }
        dismissDialog();
    }

    @Override
    public void onBackPressed() {
        if (getWebView() != null && getWebView().canGoBack()) {
            // The page is told about the back press with error 0 before the web view navigates
            // back. With no history, the activity closes normally.
            sendMsgToJs("onBackPressed", new JsMessage("{\"error\":" + 0 + "}"));
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title entry in the web params shows loadingLayout and, if the title is non-empty, sets
        // the title text. Without that entry the layout is hidden.
        if (getWebParams().containsKey("title")) {
            loadingLayout.setVisibility(View.VISIBLE);
            String value = (String) getWebParams().get("title");
            if (!TextUtils.isEmpty(value)) {
                titleText.setText(value);
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exit that did not pass through the pay success URL, including back presses and the
        // other result codes, is reported as a cancel.
        if (!paid) {
            PayH5NativeHandler.payCancel();
        }
        Log.d(TAG,"onDestroy .....");
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG,"onKeyUp: " + keyCode + " event: " + event.getAction());
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAudio();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAudio();
    }

    private void returnToPage(JSONObject jsonObject) {
        Log.i(TAG,"返回页面..");
        if (CheckDoubleClick.isFastDoubleClick()) {//防止连续点击
            return;
        }
        finish();
    }

    @Override
    protected boolean shouldOverrideUrl(WebView webView, String url) {
        return handleUrlLoading(webView, url);
    }


    private String extractQueryParam(String url,String key) {
        String paddedUrl = url +"&";
        String regex  = "(\\?|&){1}#{0,1}"+key+"=[a-zA-Z0-9]*(&{1})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(paddedUrl);
        if(matcher.find()) {
            System.out.println(matcher.group(0));
            String result = matcher.group(0).split("=")[1];
            result = result.replace("&", "");
            return result;
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean notifyTradeResult(int payChannel,String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            if(!TextUtils.isEmpty(data)) {
                jsonObject.put("bill_id", data);
            }
            jsonObject.put("type", payChannel);
            // For example, channel 2 and bill B123 give
            // javascript:app_invoke('doTradeResult',{"bill_id":"B123","type":2}); with the JSON
            // text inlined as the argument.
            String url = String.format("javascript:app_invoke('doTradeResult',%s);",jsonObject.toString());
            Log.d(TAG,"mothed: " + url);
            getWebView().evaluateJavascript(url, s -> {
                Log.d(TAG,"evaluateJavascript: " + s);
            });
            // Returns true once the script is handed to the web view. Only a JSONException while
            // building the object returns false.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void finishOnError(int error) {
        super.finishOnError(error);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void evaluateJs(String js, @Nullable JsCallback<String> callback) {
        // A finishing activity or a null script is ignored. The web view is fetched again on the
        // UI thread because it may be gone by the time the task runs.
        if (isFinishing()) return;
        if (js != null) {
            runOnUiThread(() -> {
                if (getWebView() == null) return;
                // The JsCallback is adapted to WebView's ValueCallback; when no callback is given,
                // the result is discarded.
                getWebView().evaluateJavascript(js, callback == null ? null : callback::accept);
            });
        }
    }

    private void sendMsgToJs(String cmd, JsMessage params) {
        // Messages sent before the bridge or its messenger exists are dropped, not queued.
        if (jsBridge == null || jsBridge.getMessenger() == null) return;
        Log.i("","sendMsgToJs:" + cmd + " params: " + params);
        runOnUiThread(() -> jsBridge.getMessenger().send(cmd, params));

    }

    private void dialPhone(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        // tel:123 arrives here as 123 and is given its prefix again.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }
}
