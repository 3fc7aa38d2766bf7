// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

/** Sharing to the Douyin app: the request this app sends and the response it gets back. */
public class Share {

    /** A share request. */
    public static class Request extends BaseReq {
        /** Activity of the calling app that the Douyin app starts with its response. */
        public String callerLocalEntry;
        /** Hashtags. */
        public ArrayList<String> mHashTagList;
        /** The media to publish. */
        public MediaContent mMediaContent;
        /** A mini-app card. */
        public MicroAppInfo mMicroAppInfo;
        /** The caller's state for this share (e.g. a share id). */
        public String mState;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_douyin_params_caller_local_entry", callerLocalEntry);
            bundle.putStringArrayList("_douyin_params_hashtags", mHashTagList);
            bundle.putString("_douyin_params_state", mState);
            if (mMediaContent != null) {
                mMediaContent.toBundle(bundle);
            }
            if (mMicroAppInfo != null) {
                mMicroAppInfo.toBundle(bundle);
            }
        }
    }

    /** A share response: type 4. */
    public static class Response extends BaseResp {
        public static final int TYPE = 4;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
