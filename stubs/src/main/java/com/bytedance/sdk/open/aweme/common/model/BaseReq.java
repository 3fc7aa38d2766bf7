// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/** Base of a request. */
public abstract class BaseReq {
    /** Package of the app that sent the request. */
    public String callerPackage;

    public void toBundle(Bundle bundle) {
        bundle.putString(BaseResp.KEY_CALLER_PACKAGE, callerPackage);
    }
}
