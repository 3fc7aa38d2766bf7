// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/** The API object that DouYinOpenApiFactory.create returns. */
public interface DouYinOpenApi {
    /** Hands what the intent carries to the handler; false when it carries nothing the SDK knows. */
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    /** False when the Douyin app cannot take the request. */
    boolean share(Share.Request request);

    /** A capability check of the Douyin app. */
    boolean a();

    /** Whether the Douyin app takes mixed image and video posts. */
    boolean isAppSupportMixShare();

    boolean isAppInstalled();

    boolean isAppSupportShare();
}
