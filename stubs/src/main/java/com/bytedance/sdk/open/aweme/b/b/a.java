// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served; obfuscated names as the app imports them): only the members this app calls.
package com.bytedance.sdk.open.aweme.b.b;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.b.c.b;

/** The SDK's event handler (IApiEventHandler): what handleIntent found in the intent it was given. */
public interface a {
    /** A request from the Douyin app (onReq). */
    void a(com.bytedance.sdk.open.aweme.b.c.a req);

    /** A response from the Douyin app (onResp). */
    void a(b resp);

    /** An intent that carries neither (onErrorIntent). */
    void a(Intent intent);
}
