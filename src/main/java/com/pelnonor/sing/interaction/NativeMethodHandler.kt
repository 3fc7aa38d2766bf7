/*
 * Contract for native code that answers one Flutter method call through result.
 */
package com.pelnonor.sing.interaction

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

interface NativeMethodHandler {
    fun handle(call: MethodCall, result: MethodChannel.Result)
}
