/*
 * Takes each request that JsInvokeProxy builds; JsBridgeHost sends it to the page.
 */
package com.soltevo.webmidi.score.core.invoke;

public interface INativeInvoke {
    void nativeInvoke(NativeInvokeRequest request);
}
