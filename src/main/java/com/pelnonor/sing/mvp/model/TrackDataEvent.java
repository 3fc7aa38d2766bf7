/*
 * Carries a named track message whose trackData is an open map of string keys to JSON values of
 * any type.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

import java.util.Map;

public class TrackDataEvent extends JsonMessage {

    @SerializedName("type")
    public String type;
    @SerializedName("trackData")
    public Map<String, Object> trackData;
    @SerializedName("trackName")
    public String trackName;
}
