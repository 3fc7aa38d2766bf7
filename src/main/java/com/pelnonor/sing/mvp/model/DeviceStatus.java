/*
 * Carries a device status message read from JSON and maps its text connection kind to an integer
 * code.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public class DeviceStatus extends JsonMessage {

    private static final String CONN_NONE = "none";
    private static final String CONN_BLE = "ble";
    private static final String CONN_SND = "snd";
    private static final String CONN_USB = "usb";

    @SerializedName("type")
    public String type;
    @SerializedName("device")
    public String deviceName;
    @SerializedName("deviceType")
    public String connectType;

    /**
     * Matches connectType exactly and case-sensitively: "usb" gives 1001, "ble" 1002 and "snd"
     * 1003. "none" and any other text, such as "USB", give 1000.
     */
    public int getConnectType() {
        if (connectType.equals(CONN_NONE)) {
            return 1000;
        }
        if (connectType.equals(CONN_BLE)) {
            return 1002;
        }
        if (connectType.equals(CONN_SND)) {
            return 1003;
        }
        if (connectType.equals(CONN_USB)) {
            return 1001;
        }
        return 1000;
    }
}
