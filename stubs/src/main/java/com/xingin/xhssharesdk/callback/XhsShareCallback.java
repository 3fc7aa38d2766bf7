// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served): only the members this app calls.
package com.xingin.xhssharesdk.callback;

/** The outcome of one shareNote, named by the session id shareNote returned. */
public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String sessionId, int errorCode, int subCode, String errorMessage, Throwable throwable);
}
