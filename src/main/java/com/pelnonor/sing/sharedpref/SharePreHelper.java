package com.pelnonor.sing.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.javascript.AppCfg;

/**
 * Piano settings kept on the device: the last connect type (1000 = none or invalid piano, 1001
 * USB, 1002 BLE) and the list of valid piano classes.
 */
public class SharePreHelper {
    private static final String FILE_NAME = "sing_device";
    private static final String KEY_CONNECT_TYPE = "connect_type";
    private static final String KEY_VALID_DEVICES = "valid_devices";
    private static final SharePreHelper INSTANCE = new SharePreHelper();

    public static SharePreHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppCfg.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Saves the connect type. */
    public void saveConnectType(int connectType) {
        prefs().edit().putInt(KEY_CONNECT_TYPE, connectType).apply();
    }

    /** The saved connect type. */
    public int getConnectType() {
        return prefs().getInt(KEY_CONNECT_TYPE, 1000);
    }

    public int getBleConnectType() {
        return getConnectType();
    }

    /** Saves the valid piano list. */
    public void saveValidDevices(String validDevices) {
        prefs().edit().putString(KEY_VALID_DEVICES, validDevices).apply();
    }

    /** The saved valid piano list, "" before any was saved. */
    public String getValidDevices() {
        return prefs().getString(KEY_VALID_DEVICES, "");
    }
}
