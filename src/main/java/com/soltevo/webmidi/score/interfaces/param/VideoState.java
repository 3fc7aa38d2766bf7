/*
 * Gson-mapped video status that serves as the argument of JsInvoke.setVideoStatus and is built
 * with of from a status code and a time. toString returns the JSON form through toJsonString, and
 * State lists the status codes 0 through 5.
 */
package com.soltevo.webmidi.score.interfaces.param;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>请求信息</p>
 */
public final class VideoState extends JsonMessage {

    /**
     * <p>状态类型</p>
     */
    @SerializedName("status")
    public int status;

    /**
     * <p>进度</p>
     */
    @SerializedName("time")
    public float time;

    /**
     * <p>构造</p>
     *
     * @param status 状态
     * @param time   时间
     * @return 实体
     */
    public static VideoState of(int status, float time) {
        // Example: of(State.PLAYING, 12.5f) yields status 4 and time 12.5.
        VideoState videoState = new VideoState();
        videoState.status = status;
        videoState.time = time;
        return videoState;
    }

    /**
     * <p>JSON格式</p>
     */
    @Override
    public String toString() {
        // Overridden so that string concatenation or logging of this object produces its JSON.
        return super.toJsonString();
    }

    /**
     * <p>播放状态</p>
     */
    public interface State {

        /**
         * <p>未播放</p>
         */
        int NO_PLAY = 0;

        /**
         * <p>准备完毕</p>
         */
        int READY_PLAY = 1;

        /**
         * <p>播放失败</p>
         */
        int PLAY_FAILED = 2;

        /**
         * <p>缓冲中</p>
         */
        int BUFFERING = 3;

        /**
         * <p>开始播放</p>
         */
        int PLAYING = 4;

        /**
         * <p>结束播放</p>
         */
        int END_PLAY = 5;
    }
}
