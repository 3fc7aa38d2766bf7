// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * The SDK entry. init keeps the configuration; create gives an API object bound
 * to an activity, or null before a successful init. The API talks to the Douyin app (package
 * com.ss.android.ugc.aweme or its lite edition) when that app is installed; where it is not (as here),
 * share and the capability checks answer false.
 */
public class DouYinOpenApiFactory {
    static final String[] DOUYIN_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};

    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig cfg) {
        if (cfg == null || cfg.clientKey == null || cfg.clientKey.isEmpty()) {
            return false;
        }
        config = cfg;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) {
        if (config == null || activity == null) {
            return null;
        }
        return new Api(activity, config);
    }

    static class Api implements DouYinOpenApi {
        private final Activity activity;
        private final DouYinOpenConfig config;

        Api(Activity activity, DouYinOpenConfig config) {
            this.activity = activity;
            this.config = config;
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            if (handler == null) {
                return false;
            }
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras != null && extras.getInt(BaseResp.KEY_TYPE, -1) == Share.Response.TYPE) {
                Share.Response resp = new Share.Response();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
            handler.onErrorIntent(intent);
            return false;
        }

        @Override
        public boolean share(Share.Request request) {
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
        public boolean isAppSupportMixShare() {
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
