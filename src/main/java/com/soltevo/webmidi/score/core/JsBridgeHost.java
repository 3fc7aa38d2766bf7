/*
 * Connects Java code to the script of a web page through a JsDelegate. Calls on the JsInvoke proxy
 * come back here as requests and run as window.native_invoke with the request's JSON. Messages
 * from the page reach the JsCallbackProxy through the window.native_callback function that
 * injectJavaScriptCallback installs. After release the delegate is gone, so every later script
 * call does nothing.
 */
package com.soltevo.webmidi.score.core;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltevo.webmidi.score.core.callback.JsCallbackProxy;
import com.soltevo.webmidi.score.core.invoke.INativeInvoke;
import com.soltevo.webmidi.score.core.invoke.JsDelegate;
import com.soltevo.webmidi.score.core.invoke.JsInvokeProxy;
import com.soltevo.webmidi.score.core.invoke.NativeInvokeRequest;
import com.soltevo.webmidi.score.interfaces.Callback;
import com.soltevo.webmidi.score.interfaces.JsCallback;
import com.soltevo.webmidi.score.interfaces.JsInvoke;

import org.json.JSONObject;

public class JsBridgeHost implements INativeInvoke {
    private static final String TAG = "a";
    public static final String JS_INJECTED_NAME = "JsBridge"; // 注册到 window下，injectedName
    private static final String NATIVE_INVOKE_SCRIPT = "window.native_invoke";
    private JsDelegate delegate;
    private JsCallbackProxy callbackProxy;
    private JsInvoke jsInvoke;

    public JsBridgeHost(@NonNull JsDelegate delegate, @NonNull JsCallback jsCallback) {
        this.delegate = delegate;
        this.callbackProxy = JsCallbackProxy.of(jsCallback);
        // Each call on this proxy is turned into a NativeInvokeRequest and handed to nativeInvoke
        // below.
        this.jsInvoke = JsInvokeProxy.newProxyInstance(this, JsInvoke.class);
    }

    /**
     * Sends a script whose result nobody reads; once release has cleared the delegate the call is
     * skipped.
     */
    private void evaluateScript(String script) {
        if (delegate != null) {
            delegate.evaluateJavascript(script, null);
        }
    }

    /**
     * 发送到js执行
     */
    private void evaluateScript(String script, @Nullable Callback<String> callback) {
        Log.d(TAG, "evaluateJavascript: " + script);
        if (delegate != null) {
            delegate.evaluateJavascript(script, callback);
        }
    }

    public JsCallbackProxy getJsCallbackProxy() {
        return callbackProxy;
    }

    public JsInvoke getJsInvoke() {
        return jsInvoke;
    }

    // 注入 native_callback 回调函数
    public void injectJavaScriptCallback() {
        // The page's window.native_callback forwards each message to the native_callback method of
        // the object exposed as window.JsBridge, which matches the annotated method of
        // JsCallbackProxy.
        String cmd = "window.native_callback = function(data) {\n" +
                "        window." + JS_INJECTED_NAME + ".native_callback(data);\n" +
                "    }";
        Log.d(TAG, "injectJavaScriptCallback: " + cmd);
        evaluateScript(cmd);
    }

    /**
     * The script's result goes to the request's callback, which JsInvokeProxy sets up to parse it
     * into the expected type.
     */
    @Override
    public void nativeInvoke(NativeInvokeRequest request) {
        Log.d(TAG, "nativeInvoke: " + request.toJsonString());
        // The JSON goes in as a quoted string literal, so quotes and backslashes in the args stay text.
        evaluateScript(NATIVE_INVOKE_SCRIPT + "(" + JSONObject.quote(request.toJsonString()) + ");", request.getCallback());
    }

    public void release() {
        // This runs before the delegate is cleared, since evaluateScript needs the delegate to
        // reach the page.
        String cmd = "window.native_callback = null;";
        evaluateScript(cmd);
        // getJsCallbackProxy returns null from here on, and getJsInvoke still works but its calls
        // are dropped.
        delegate = null;
        callbackProxy = null;
    }
}
