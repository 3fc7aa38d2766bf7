package com.soltevo.webmidi.score.core.invoke;

import com.soltevo.webmidi.score.interfaces.Callback;

/**
 * Runs a script in the page; the callback (may be null) gets the script's result.
 */
public interface JsDelegate {
    void evaluateJavascript(String script, Callback<String> callback);
}
