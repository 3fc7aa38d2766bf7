/*
 * A MethodChannel.Result that only logs Flutter's reply at info level and does nothing else with
 * it.
 */
package com.pelnonor.sing.interaction

import android.util.Log
import io.flutter.plugin.common.MethodChannel

class LoggingResult:MethodChannel.Result {

    override fun success(result: Any?) {
        Log.i("FlutterMethodResult:",result.toString())
    }

    override fun error(errorCode: String, message: String?, details: Any?) {
        // Only the message is logged; errorCode and details are dropped.
        Log.i("FlutterMethodResult:",message.toString())
    }

    override fun notImplemented() {
        Log.i("FlutterMethodResult:","notImplemented")
    }

}
