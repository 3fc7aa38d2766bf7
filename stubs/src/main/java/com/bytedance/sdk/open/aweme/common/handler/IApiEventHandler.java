// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/** The SDK's event handler: what handleIntent found in the intent it was given. */
public interface IApiEventHandler {
    /** A request from the Douyin app. */
    void onReq(BaseReq req);

    /** A response from the Douyin app. */
    void onResp(BaseResp resp);

    /** An intent that carries neither. */
    void onErrorIntent(Intent intent);
}
