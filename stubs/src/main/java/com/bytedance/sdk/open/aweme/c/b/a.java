// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served; obfuscated names as the app imports them): only the members this app calls.
package com.bytedance.sdk.open.aweme.c.b;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

import java.util.ArrayList;

/** A share request (Share.Request). */
public class a extends com.bytedance.sdk.open.aweme.b.c.a {
    /** Activity of the calling app that the Douyin app starts with its response. */
    public String callerLocalEntry;
    /** Hashtags. */
    public ArrayList<String> c;
    /** The media to publish. */
    public MediaContent d;
    /** A mini-app card. */
    public MicroAppInfo e;
    /** The post's text. */
    public String i;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_douyin_params_caller_local_entry", callerLocalEntry);
        bundle.putStringArrayList("_douyin_params_hashtags", c);
        bundle.putString("_douyin_params_text", i);
        if (d != null) {
            d.toBundle(bundle);
        }
        if (e != null) {
            e.toBundle(bundle);
        }
    }
}
