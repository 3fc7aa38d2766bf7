// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served): only the members this app calls.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResourceBean video;

    public XhsVideoInfo(XhsVideoResourceBean video) {
        this.video = video;
    }
}
