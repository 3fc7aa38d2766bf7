// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served; obfuscated names as the app imports them): only the members this app calls.
package com.bytedance.sdk.open.douyin.e;

import android.content.Intent;

/** The API object (DouYinOpenApi) that com.bytedance.sdk.open.douyin.a.create returns. */
public interface a {
    /** handleIntent: hands what the intent carries to the handler; false when it carries nothing the SDK knows. */
    boolean a(Intent intent, com.bytedance.sdk.open.aweme.b.b.a handler);

    /** share: false when the Douyin app cannot take the request. */
    boolean a(com.bytedance.sdk.open.aweme.c.b.a request);

    /** A capability check of the Douyin app. */
    boolean a();

    /** Whether the Douyin app takes mixed image and video posts. */
    boolean d();

    boolean isAppInstalled();

    boolean isAppSupportShare();
}
