package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>错误捕获</p>
 */
public final class ErrorMeta extends JsonMessage {

    /**
     * <p>错误类型</p>
     */
    @SerializedName("type")
    public String type;
}
