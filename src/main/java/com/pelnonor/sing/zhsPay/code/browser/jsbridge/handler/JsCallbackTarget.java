package com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler;

import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.model.JsError;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.model.TrackEvent;

/**
 * What the pay page calls through native_callback; JsCallbackProxy finds the method by the event's
 * name and passes it the event's obj (webViewMsg gets the raw text, the others a parsed object).
 */
public interface JsCallbackTarget {

    default void onError(JsError error) {
    }

    default void webViewMsg(String msg) {
    }

    default void onTrack(TrackEvent event) {
    }
}
