/*
 * Gson-mapped message whose int flag says whether the board is forced on; State gives its values 1
 * and 0.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>WebView通讯实体</p>
 */
public final class BoardMeta extends JsonMessage {

    /**
     * <p>是否强制显示</p>
     */
    @SerializedName("flag")
    public int flag;

    public interface State {
        int ON = 1;
        int OFF = 0;
    }
}
