package com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * A tracking event from the pay page: type "user" carries profile data, any other type an event.
 */
public final class TrackEvent extends JsonMessage {

    @SerializedName("type")
    public String type;

    @SerializedName("data")
    public String data;

    @SerializedName("event")
    public String event;
}
