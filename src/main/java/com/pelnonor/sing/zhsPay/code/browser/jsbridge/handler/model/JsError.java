/*
 * Gson-mapped error payload from the pay page; the JSON key "message" fills the field that
 * getMessage returns.
 */
package com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * An error the pay page reports.
 */
public final class JsError extends JsonMessage {

    @SerializedName("message")
    public String message;

    public String getMessage() {
        return message;
    }
}
