/*
 * Wraps a single JsBridgeHost built from the given delegate and callback and forwards every call
 * to it, pairing the fixed interface name "JsBridge" with the host's callback proxy.
 */
package com.soltevo.webmidi.bridge;

import com.soltevo.webmidi.score.core.JsBridgeHost;
import com.soltevo.webmidi.score.core.invoke.JsDelegate;
import com.soltevo.webmidi.score.interfaces.JsCallback;
import com.soltevo.webmidi.score.interfaces.JsInvoke;

/**
 * Wrapper of the Bridge to JavaScript
 */
public class JsBridgeHolder {

    /**
     * Set once in the constructor; release() does not clear it, so getters still return this host
     * afterwards.
     */
    private JsBridgeHost bridge;

    public JsBridgeHolder(JsDelegate jsDelegate, JsCallback jsCallback) {
        this.bridge = new JsBridgeHost(jsDelegate, jsCallback);
    }

    public String getJavascriptInterfaceName() {
        return "JsBridge";
    }

    public Object getJavascriptInterface() {
        return bridge.getJsCallbackProxy();
    }

    public JsBridgeHost getJsBridge() {
        return bridge;
    }

    public JsInvoke getJsInvoke() {
        return bridge.getJsInvoke();
    }

    public void injectWebScoreJs() {
        bridge.injectJavaScriptCallback();
    }

    public void release() {
        bridge.release();

    }
}
