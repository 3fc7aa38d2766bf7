package com.pelnonor.sing.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The app's page in an installed app market.
 */
public class AppStoreUtils {

    public interface AppStoreCallback {
        void onLaunched();

        void onFailed();
    }

    private static Intent marketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** True when some installed market can show the package's page. */
    public static boolean isAppInAnyStore(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentActivities(marketIntent(packageName), 0).isEmpty();
    }

    /** Opens the package's page in a market, or tells the callback that none could open it. */
    public static void launchInEachMarket(Context context, String packageName, AppStoreCallback callback) {
        if (!isAppInAnyStore(context, packageName)) {
            callback.onFailed();
            return;
        }
        try {
            context.startActivity(marketIntent(packageName));
            callback.onLaunched();
        } catch (ActivityNotFoundException e) {
            callback.onFailed();
        }
    }
}
