// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Images and videos in one post. */
public class MixObject {
    public ArrayList<String> mMediaPaths;
}
