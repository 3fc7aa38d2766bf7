package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>删除对象</p>
 */
public final class EraserMeta extends JsonMessage {

    /**
     * <p>类型</p>
     */
    @SerializedName("type")
    public String type;

    /**
     * <p>ID</p>
     */
    @SerializedName("shadowId")
    public String shadowId;

    /**
     * <p>乐谱ID</p>
     */
    @SerializedName("scoreId")
    public int scoreId;

    /**
     * <p>页码</p>
     */
    @SerializedName("page")
    public int page;
}
