/*
 * Keeps an android id and a device id in static fields shared by all instances and persisted in a
 * preferences file. The constructor loads the stored pair, or derives new values when either is
 * missing. The getters only return the cache, so a constructor must run first.
 */
package com.pelnonor.sing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUuidFactory {

    protected final static String PREFS_FILE_NAME = "device_id.xml";
    protected final static String PREFS_KEY_DEVICE_ID = "device_id";
    protected final static String PREFS_KEY_ANDROID_ID = "android_id";


    protected static String androidId = null;
    protected static String deviceId = null;

    public DeviceUuidFactory(Context context) {
        // Once both statics are set, later constructions skip the lock and the preference reads.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(androidId)) {
            synchronized (DeviceUuidFactory.class) {
                final SharedPreferences prefs = context
                        .getSharedPreferences(PREFS_FILE_NAME, 0);
                deviceId = prefs.getString(PREFS_KEY_DEVICE_ID, null);
                androidId = prefs.getString(PREFS_KEY_ANDROID_ID, null);
                // If either stored value is missing, both are recomputed and overwritten.
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(androidId)) {
                    androidId = Settings.Secure.getString(context
                            .getContentResolver(), Settings.Secure.ANDROID_ID);
                    try {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Any failure here, such as a missing phone-state permission, becomes "".
                        deviceId = tm.getDeviceId();
                    } catch (Exception e) {
                    	deviceId = "";
                    }

                    // A missing ANDROID_ID, or the listed constant, is replaced by the device id,
                    // or by "bbb" plus a random UUID when that is empty too.
                    if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                        if (TextUtils.isEmpty(deviceId)) {
                        	androidId = "bbb" + UUID.randomUUID().toString();
                        } else {
                        	androidId = deviceId;
                        }
                    }

                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = androidId;
                    }
                    // commit writes synchronously, so the ids are on disk before the constructor
                    // returns.
                    prefs.edit().putString(PREFS_KEY_DEVICE_ID, deviceId).commit();
                    prefs.edit().putString(PREFS_KEY_ANDROID_ID, androidId).commit();
                }
            }
        }
    }

    public String getAndroidId() {
    	return androidId;
    }
    
    public String getDeviceId() {
    	return deviceId;
    }

}
