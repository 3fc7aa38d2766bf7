/*
 * Shares local images, videos or both to Douyin through its open SDK, using one process-wide
 * instance. Callers run initSdk once, may check isShareReady, then call share. share builds one
 * request whose media type follows from which path list is empty, and returns a ShareResponse with
 * code 200 or -1. Both share and isShareReady get the SDK api object through createApi.
 */
package com.pelnonor.dy.utils;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.MixObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import douyin.share.api.model.ShareResponse;

import java.util.ArrayList;

public class DyUtils {
    /**
     * Resolves to "DyUtilsCameraManagerXYZ" and tags every log line from this class.
     */
    private final String tag = DyUtils.class.getSimpleName() + "CameraManagerXYZ";

    /**
     * Set only after a successful init, so a failed initSdk is attempted again on the next call.
     */
    private boolean  sdkInited = false;

    /**
     * A new api object for each call, bound to the activity that asks; none is kept, so no finished
     * activity stays alive or serves a later share.
     */
    private DouYinOpenApi createApi(Activity activity){
        return DouYinOpenApiFactory.create(activity);
    }

    private DyUtils(){

    }

    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is first loaded, which happens on the first getInstance call.
         */
        private static final DyUtils INSTANCE = new DyUtils();
    }

    public static DyUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean initSdk() {
        if(sdkInited){
            Log.d(tag, "initSdk-> alread inited");

            return true;
        }

        boolean success = DouYinOpenApiFactory.init(new DouYinOpenConfig("YOUR_CLIENT_KEY"));
        Log.d(tag, "initSdk->" + success);
        if (success) {
            sdkInited = true;
        }
        return success;
    }

    public void onResp(ShareResponse response) {
        Log.d(tag, "onResp: " + response.getExtras());
    }

    public ShareResponse share(Activity activity, ArrayList<String> pathImages, ArrayList<String> pathVideos, ArrayList<String > hashTags, String state,
                               String app_id, String app_name, String app_path, String app_thumb_url, boolean onlyShare1V) {

        // The api is fetched before the input checks, so even a rejected call creates it.
        DouYinOpenApi api = createApi(activity);

        // Both lists must be non-null. When both are empty nothing is sent and code -1 comes back.
        if (pathImages.isEmpty() && pathVideos.isEmpty()) {
            return new ShareResponse(-1, "", "图片和视频不可以同时为空");
        }

        boolean is_mix = false;
        boolean is_pic = false;
        boolean is_mov = false;
        // Image-only or video-only input sets exactly one flag. For mixed input is_mix takes
        // whatever api.isAppSupportMixShare() returns, and if that is false the share is rejected with code -1.
        if (!pathImages.isEmpty() && !pathVideos.isEmpty()) {
            is_mix = api.isAppSupportMixShare();
            if (!is_mix) {
                return new ShareResponse(-1, "", "抖音版本不支持图片和视频混合分享");
            }
        }
        else if (!pathImages.isEmpty() && pathVideos.isEmpty()) {
            is_pic = true;
        }
        else if (pathImages.isEmpty() && !pathVideos.isEmpty()) {
            is_mov = true;
        }

        // With onlyShare1V, video or mixed shares may carry one video. For example, 3 images plus
        // 2 videos with is_mix true returns -1 here, while 3 images plus 1 video goes on.
        if (onlyShare1V && (is_mix|| is_mov)){
            if (pathVideos.size() > 1) {
                return new ShareResponse(-1, "", "只能分享一个视频");
            }
        }
        Share.Request request = new Share.Request();
        ArrayList<String> paths = new ArrayList<>();
        request.callerLocalEntry = "com.pelnonor.dy.douyinapi.DouYinEntryActivity";
        if (is_pic) {
            // 发表图片
            paths.addAll(pathImages);
            ImageObject image = new ImageObject();
            image.mImagePaths = paths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = image;
            request.mMediaContent = mediaContent;
        } else if (is_mov) {
            // 发表视频
            paths.addAll(pathVideos);
            VideoObject video = new VideoObject();
            video.mVideoPaths = paths;

            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = video;
            request.mMediaContent = mediaContent;

        } else if (is_mix) {
            // 发表混合类型
            paths.addAll(pathImages);
            paths.addAll(pathVideos);
            MixObject mix = new MixObject();
            mix.mMediaPaths = paths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = mix;
            request.mMediaContent = mediaContent;
        }

        if (hashTags != null && !hashTags.isEmpty()) {
            request.mHashTagList = hashTags;
        }

        // state, app_id, app_name and app_thumb_url must be non-null because isEmpty is
        // called on them. An empty state leaves request.mState unset.
        if (!state.isEmpty()) {
            request.mState = state;
        }

        // The mini-app card is attached only when id, name and thumb URL are all non-empty.
        // app_path is not checked and goes into setDescription, while app_thumb_url goes into
        // setAppUrl.
        if (!app_id.isEmpty() && !app_name.isEmpty() && !app_thumb_url.isEmpty()) {
            MicroAppInfo appInfo = new MicroAppInfo();
            appInfo.setAppId(app_id);
            appInfo.setAppTitle(app_name);
            appInfo.setDescription(app_path);
            appInfo.setAppUrl(app_thumb_url);
            request.mMicroAppInfo = appInfo;
        }

        // Code 200 here means only that api.share(request) returned true.
        if (api.share(request)) {
            return new ShareResponse(200, "", "调用分享api成功");
        }
        else
        {
            return new ShareResponse(-1, "", "调用分享api失败");
        }
    }

    public boolean isShareReady(Activity activity){
        DouYinOpenApi created = createApi(activity);
        // The checks short-circuit left to right, so a null api or a missing app stops before the
        // later calls.
        return created != null && created.isAppInstalled() && created.a() && created.isAppSupportShare();
    }
}
