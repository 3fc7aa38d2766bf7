/*
 * Gson-mapped device message: supportsInput maps to a boolean, while supportsSound is kept as a
 * String rather than a boolean.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>设备信息</p>
 */
public final class DeviceMeta extends JsonMessage {

    /**
     * <p>是否支持输入</p>
     */
    @SerializedName("supportsInput")
    public boolean isSupportInput;

    @SerializedName("supportsSound")
    public String isSupportSound;
}
