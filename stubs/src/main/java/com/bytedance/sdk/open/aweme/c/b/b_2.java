// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served; obfuscated names as the app imports them): only the members this app calls.
package com.bytedance.sdk.open.aweme.c.b;

/** A share response (Share.Response): type 4. */
public class b_2 extends com.bytedance.sdk.open.aweme.b.c.b {
    public static final int TYPE = 4;

    @Override
    public int getType() {
        return TYPE;
    }
}
