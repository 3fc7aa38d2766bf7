/*
 * Entry activity that initialises the SDK with a client key in onCreate, creates its API object
 * and passes the launching intent with this activity as handler. The SDK then calls one of the
 * handler methods. onResp converts a share response into a ShareResponse for DyUtils,
 * and every handler except the one that only logs ends by closing the activity.
 */
package com.pelnonor.dy.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.pelnonor.dy.utils.DyUtils;

import douyin.share.api.model.ShareResponse;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    private static final String LOG_TAG = "DouYinEntryActivity-CameraManagerXYZ";

    DouYinOpenApi douyinApi;

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(LOG_TAG, "onReq: " + baseReq.callerPackage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean initSdk = DouYinOpenApiFactory.init(new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"));
        Log.d(LOG_TAG, "initSdk->" + initSdk);
        douyinApi = DouYinOpenApiFactory.create(this);
        // The handler overrides below are called through this activity after this call.
        douyinApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(LOG_TAG, "onResp: " + baseResp.getType());
        // Only responses whose getType() is 4 are cast and converted; any other type is just
        // logged before finish.
        if (baseResp.getType() == 4) {
            Share.Response resp = (Share.Response) baseResp;
            ShareResponse response = new ShareResponse();
            // Success maps to status 200 with a fixed message, and failure maps to -1 with the
            // SDK's errorMsg.
            if (resp.isSuccess()) {
                response.setStatusCode(200);
                response.setMessage("分享成功");
            } else {
                response.setStatusCode(-1);
                response.setMessage(resp.errorMsg);
            }
            Log.d(LOG_TAG, "onResp: " + response);
            DyUtils.getInstance().onResp(response);
        }
        // Runs for every response type, so the activity closes once any result is handled.
        finish();
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        // An intent the SDK cannot handle shows a long toast and closes the activity.
        Toast.makeText(this, "intent出错啦", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
