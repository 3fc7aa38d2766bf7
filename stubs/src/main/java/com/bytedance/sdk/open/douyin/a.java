// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served; obfuscated names as the app imports them): only the members this app calls.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.b.c.b;
import com.bytedance.sdk.open.aweme.c.b.b_2;

/**
 * The SDK entry (DouYinOpenApiFactory). init keeps the configuration; create gives an API object bound
 * to an activity, or null before a successful init. The API talks to the Douyin app (package
 * com.ss.android.ugc.aweme or its lite edition) when that app is installed; where it is not (as here),
 * share and the capability checks answer false.
 */
public class a {
    static final String[] DOUYIN_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};

    private static c_2 config;

    public static boolean init(c_2 cfg) {
        if (cfg == null || cfg.clientKey == null || cfg.clientKey.isEmpty()) {
            return false;
        }
        config = cfg;
        return true;
    }

    public static com.bytedance.sdk.open.douyin.e.a create(Activity activity) {
        if (config == null || activity == null) {
            return null;
        }
        return new Api(activity, config);
    }

    static class Api implements com.bytedance.sdk.open.douyin.e.a {
        private final Activity activity;
        private final c_2 config;

        Api(Activity activity, c_2 config) {
            this.activity = activity;
            this.config = config;
        }

        @Override
        public boolean a(Intent intent, com.bytedance.sdk.open.aweme.b.b.a handler) {
            if (handler == null) {
                return false;
            }
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras != null && extras.getInt(b.KEY_TYPE, -1) == b_2.TYPE) {
                b_2 resp = new b_2();
                resp.fromBundle(extras);
                handler.a(resp);
                return true;
            }
            handler.a(intent);
            return false;
        }

        @Override
        public boolean a(com.bytedance.sdk.open.aweme.c.b.a request) {
            String pkg = installedPackage();
            if (request == null || pkg == null) {
                return false;
            }
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return false;
            }
            request.callerPackage = activity.getPackageName();
            Bundle bundle = new Bundle();
            bundle.putString("_douyin_params_client_key", config.clientKey);
            request.toBundle(bundle);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean a() {
            return isAppInstalled();
        }

        @Override
        public boolean d() {
            return isAppInstalled();
        }

        @Override
        public boolean isAppInstalled() {
            return installedPackage() != null;
        }

        @Override
        public boolean isAppSupportShare() {
            return isAppInstalled();
        }

        private String installedPackage() {
            PackageManager pm = activity.getPackageManager();
            for (String pkg : DOUYIN_PACKAGES) {
                try {
                    pm.getPackageInfo(pkg, 0);
                    return pkg;
                } catch (PackageManager.NameNotFoundException e) {
                    // try the next edition
                }
            }
            return null;
        }
    }
}
