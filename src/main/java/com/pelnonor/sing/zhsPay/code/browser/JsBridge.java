package com.pelnonor.sing.zhsPay.code.browser;

import com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback.JsCallbackProxy;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.JsCallback;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.JsCallbackTarget;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.message.JsMessage;
import com.soltevo.webmidi.score.core.JsBridgeHost;
import com.soltevo.webmidi.score.core.RawJson;

/**
 * The pay page's JS bridge, on the score page's bridge host: the page calls back through
 * window.native_callback into the "JsBridge" interface (JsCallbackProxy, then the target), and
 * native messages reach the page as window.native_invoke onSync(cmd, params).
 */
public class JsBridge {

    /** Runs a script in the page; the callback (may be null) gets the script's result. */
    public interface Evaluator {
        void evaluate(String js, JsCallback<String> callback);
    }

    /** Sends one command and its JSON parameters to the page. */
    public interface Messenger {
        void send(String cmd, JsMessage params);
    }

    private final JsBridgeHost host;
    private final JsCallbackProxy callbackProxy;
    private final Messenger messenger;

    public JsBridge(Evaluator evaluator, JsCallbackTarget target) {
        host = new JsBridgeHost((script, callback) -> evaluator.evaluate(script, callback == null ? null : callback::accept),
                new com.soltevo.webmidi.score.interfaces.JsCallback() {});
        callbackProxy = JsCallbackProxy.of(target);
        // Gson writes a RawJson verbatim only for that exact class, so the text is copied into one.
        messenger = (cmd, params) -> host.getJsInvoke().sync(cmd, new RawJson(params == null ? null : params.json));
    }

    public Object getJsInterface() {
        return callbackProxy;
    }

    public String getInterfaceName() {
        return JsBridgeHost.JS_INJECTED_NAME;
    }

    /** Injects window.native_callback once the page has loaded. */
    public void onPageFinished() {
        host.injectJavaScriptCallback();
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
