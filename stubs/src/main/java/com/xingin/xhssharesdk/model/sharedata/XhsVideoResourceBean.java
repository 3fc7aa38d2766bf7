// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served): only the members this app calls.
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsVideoResourceBean {
    public final Uri uri;

    public XhsVideoResourceBean(Uri uri) {
        this.uri = uri;
    }
}
