// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/**
 * Base of a response. The Douyin app sends it back as intent extras: toBundle writes them,
 * fromBundle reads them.
 */
public abstract class BaseResp {
    public static final String KEY_TYPE = "_douyin_params_type";
    public static final String KEY_ERROR_CODE = "_douyin_params_error_code";
    public static final String KEY_ERROR_MSG = "_douyin_params_error_msg";
    public static final String KEY_CALLER_PACKAGE = "_douyin_params_caller_package";

    /** 0 is success. */
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
    }
}
