/*
 * Gson-mapped track message with a nullable jsonData string plus eventName and trackType strings.
 * toString lists eventName first and wraps each value in quotes, so an absent field prints as
 * 'null'.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>请求信息</p>
 */
public final class TrackMeta extends JsonMessage {

    /**
     * <p>曲目数据</p>
     */
    @SerializedName("jsonData")
    @Nullable
    public String jsonData;

    /**
     * <p>事件名</p>
     */
    @SerializedName("eventName")
    public String eventName;

    @SerializedName("trackType")
    public String trackType;

    @Override
    public String toString() {
        return "TrackMeta{" +
                "eventName='" + eventName + '\'' +
                ", trackType='" + trackType + '\'' +
                ", jsonData='" + jsonData + '\'' +
                '}';
    }
}
