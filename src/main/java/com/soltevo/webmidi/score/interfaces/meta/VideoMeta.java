package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>传递信息</p>
 */
public final class VideoMeta extends JsonMessage {
    /**
     * <p>url</p>
     */
    @SerializedName("url")
    public String url;
    /**
     * <p>进度</p>
     */
    @SerializedName("currentTime")
    public float currentTime;
    /**
     * <p>比率</p>
     */
    @SerializedName("ratio")
    public float ratio;
    /**
     * <p>状态</p>
     */
    @SerializedName("status")
    public int status;
}
