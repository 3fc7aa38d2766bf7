/*
 * Gson-mapped message holding three string fields, tester, apiUrl and deviceType, each read from
 * the JSON key of the same name.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public final class DeviceConfig extends JsonMessage {

    @SerializedName("tester")
    public String tester;

    @SerializedName("apiUrl")
    public String apiUrl;

    @SerializedName("deviceType")
    public String deviceType;
}
