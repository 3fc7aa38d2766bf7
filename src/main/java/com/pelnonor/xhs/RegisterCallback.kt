/*
 * Receives the result of the registration started by XhsUtils.initSdk and only logs it under the
 * XhsUtils tag, so nothing else reacts to a failure.
 */
package com.pelnonor.xhs

import android.util.Log
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback

internal class RegisterCallback : XhsShareRegisterCallback {

    override fun onError(errorCode: Int, errorMessage: String, exception: Exception?) {
        Log.i(
            "XhsUtils-CameraManagerXYZ",
            "onError: 注册失败！errorCode: $errorCode errorMessage: $errorMessage exception: $exception"
        )
    }

    override fun onSuccess() {
        Log.i("XhsUtils-CameraManagerXYZ", "onSuccess: 注册成功！")
    }
}
