/*
 * Carries a timer message read from JSON: its type, a float interval, a timer id and a flag for
 * hiding loading on countdown.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public class TimerEvent extends JsonMessage {

    @SerializedName("type")
    public String type;
    @SerializedName("kInterval")
    public float interval;
    @SerializedName("kTimerId")
    public int timerId;
    /**
     *  进入倒计时是否隐藏loading
     */
    @SerializedName("kHideLoading")
    public boolean hideLoading;
}
