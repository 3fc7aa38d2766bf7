/*
 * Carries a sound play message read from JSON: a type string with integer pitch and velocity
 * values.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public class VSoundPlay extends JsonMessage {

    @SerializedName("type")
    public String type;
    @SerializedName("pitch")
    public int pitch;
    @SerializedName("velocity")
    public int velocity;
}
