/*
 * Listener that XhsUtils.shareVideo installs after each share. Every outcome is logged under the
 * XhsUtils tag and then unregisters the listener, so a later share starts with none attached.
 */
package com.pelnonor.xhs

import android.util.Log
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.core.XhsShareSdk

internal class ShareCallback : XhsShareCallback {
    override fun onError(sessionId: String, errorCode: Int, errorMessage: String, e: Throwable?) {
        Log.i("XhsUtils-CameraManagerXYZ", "onError: 分享失败!! $sessionId $errorCode $errorMessage $e")
        // 清除已经处理过的监听
        XhsShareSdk.setShareCallback(null)
    }

    /**
     * Handled the same way as onError, with the extra subCode added to the log line.
     */
    override fun onError2(
        sessionId: String,
        errorCode: Int,
        subCode: Int,
        errorMessage: String,
        e: Throwable?
    ) {
        Log.i("XhsUtils-CameraManagerXYZ", "onError: 分享失败!! $sessionId $errorCode $subCode $errorMessage $e")
        // 清除已经处理过的监听
        XhsShareSdk.setShareCallback(null)
    }

    override fun onSuccess(sessionId: String?) {
        Log.i("XhsUtils-CameraManagerXYZ", "onSuccess: 分享成功！！！")
        // 清除已经处理过的监听
        XhsShareSdk.setShareCallback(null)
    }
}
