/*
 * Answers two device questions: whether a package is installed, by asking the PackageManager for
 * its info, and whether the screen counts as a tablet, from the system configuration's screen-size
 * bits.
 */
package com.zenverio.smartpiano.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Device questions: installed apps and screen size.
 */
public class DeviceUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    /** A large or extra-large screen. */
    public static boolean isTablet() {
        // Only the size bits are compared, so large and extra-large both pass.
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
