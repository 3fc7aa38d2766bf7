/*
 * Carries a record request read from JSON: a type string and a realTime flag, which is false when
 * the key is absent.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public class RecordParam extends JsonMessage {

    @SerializedName("type")
    public String type;


    /** 是否实时返回数据 */
    @SerializedName("realTime")
    public boolean realTime;


}
