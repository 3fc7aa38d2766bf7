/*
 * Holds the method name and argument map that the resend timer sends again.
 */
package com.pelnonor.sing.interaction

class PendingCall(
    method: String,
    arguments: MutableMap<String, Any>
) {

    /**
     * The timer skips any entry whose methodName is null.
     */
    var methodName: String? = method

    var arguments: MutableMap<String, Any>? = arguments

}
