// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

/** A mini-app card attached to a post. */
public class MicroAppInfo {
    private String appId;
    private String appTitle;
    private String description;
    private String appUrl;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("_douyin_params_micro_app_id", appId);
        bundle.putString("_douyin_params_micro_app_title", appTitle);
        bundle.putString("_douyin_params_micro_app_description", description);
        bundle.putString("_douyin_params_micro_app_url", appUrl);
    }
}
