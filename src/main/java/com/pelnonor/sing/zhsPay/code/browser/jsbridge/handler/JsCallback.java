package com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler;

import com.soltevo.webmidi.score.interfaces.Callback;

/**
 * Receives one value from the pay page, e.g. a script's result (the score bridge's Callback).
 */
public interface JsCallback<T> extends Callback<T> {
}
