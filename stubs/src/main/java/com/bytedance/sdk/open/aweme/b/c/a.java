// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served; obfuscated names as the app imports them): only the members this app calls.
package com.bytedance.sdk.open.aweme.b.c;

import android.os.Bundle;

/** Base of a request (BaseReq). */
public abstract class a {
    /** Package of the app that sent the request. */
    public String callerPackage;

    public void toBundle(Bundle bundle) {
        bundle.putString(b.KEY_CALLER_PACKAGE, callerPackage);
    }
}
