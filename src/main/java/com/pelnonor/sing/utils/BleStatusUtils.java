/*
 * Turns numeric Bluetooth status codes into display text and classifies codes as connected (7, 8,
 * 10) or connecting (9).
 */
package com.pelnonor.sing.utils;

import android.util.Log;

import com.pelnonor.sing.R;

import org.cocos2dx.javascript.AppCfg;

public final class BleStatusUtils {
    private static final String TAG = "BleUtils";

    /**
     * Loaded once at class initialisation, so AppCfg's context must already be available.
     */
    private static final String[] statusNames = AppCfg.getAppContext().getResources().getStringArray(R.array.bluetooth_status);

    public static String statusToString(int status) {
        // Keeps the text before the first "(", so "A(B)" gives "A"; codes outside the array give
        // "".
        if (status > -1 && status < statusNames.length) {
            String[] parts = statusNames[status].split("\\(");
            return parts[0];
        }
        Log.d(TAG, "statusToString: wrong status!");
        return "";
    }

    public static boolean isConnectedStatus(int status) {
        return status == 8 || status == 7 || status == 10;
    }

    public static boolean isConnectingStatus(int status) {
        return status == 9;
    }

}
