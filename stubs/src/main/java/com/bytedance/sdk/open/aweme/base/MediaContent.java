// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): only the members this app calls.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

/** Holds one ImageObject, VideoObject or MixObject. */
public class MediaContent {
    public Object mMediaObject;

    public void toBundle(Bundle bundle) {
        if (mMediaObject instanceof ImageObject) {
            bundle.putStringArrayList("_douyin_params_image_paths", ((ImageObject) mMediaObject).mImagePaths);
        } else if (mMediaObject instanceof VideoObject) {
            bundle.putStringArrayList("_douyin_params_video_paths", ((VideoObject) mMediaObject).mVideoPaths);
        } else if (mMediaObject instanceof MixObject) {
            bundle.putStringArrayList("_douyin_params_mix_paths", ((MixObject) mMediaObject).mMediaPaths);
        }
    }
}
