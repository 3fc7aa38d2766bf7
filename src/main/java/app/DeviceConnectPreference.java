/*
 * Stores one "connect shown" boolean in a private SharedPreferences file. The file is opened once
 * in the static initializer through AppCfg's application context, so that context must already
 * exist when the class is first used.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.javascript.AppCfg;

public class DeviceConnectPreference {

    private static final String DEVICE_CONNECT_DIALOG_STATUS = "com.pelnonor.musiclab.device.connect.status";
    private static final String DEVICE_CONNECT_DIALOG = "com.pelnonor.musiclab.device.connect";
    private static SharedPreferences preference;

    static {
        preference = AppCfg.getAppContext().getSharedPreferences(DEVICE_CONNECT_DIALOG,Context.MODE_PRIVATE);
    }

    public static void clear(){
        preference.edit().clear().apply();
    }

    public static void updateConnectStatus(boolean status){
        preference.edit().putBoolean(DEVICE_CONNECT_DIALOG_STATUS,status).apply();
    }

    /**
     * Returns false if the flag was never written or if clear() has removed it.
     */
    public static boolean hasShowConnect(){
        return preference.getBoolean(DEVICE_CONNECT_DIALOG_STATUS,false);
    }
}
