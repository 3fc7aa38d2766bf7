// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served; obfuscated names as the app imports them): only the members this app calls.
package com.bytedance.sdk.open.douyin;

/** The SDK configuration (DouYinOpenConfig): the app's client key. */
public class c_2 {
    public final String clientKey;

    public c_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
