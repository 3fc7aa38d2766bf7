/*
 * Starts an upload to Alibaba Cloud OSS from code that has no context of its own, by handing every
 * argument to UploadFileToOss together with the application context; the outcome reaches the
 * caller only through the OSS callback.
 */
package com.pelnonor.sing.utils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.cocos2dx.javascript.AppCfg;
import org.cocos2dx.javascript.morning.utils.UploadFileToOss;

/**
 * OSS uploads with the application context; see UploadFileToOss.
 */
public class UploadFileManager {

    /**
     * The secret comes before the key id; callers must pass them in this order, since they are
     * forwarded unchanged in the same positions.
     */
    public static void uploadFileToOSS(String accessKeySecret, String accessKeyId, String expires,
                                       String securityToken, String bucket, String objectKey,
                                       String endpoint, String localFilePath,
                                       OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        UploadFileToOss.Companion.upload(AppCfg.getAppContext(), accessKeySecret, accessKeyId, expires,
                securityToken, bucket, objectKey, endpoint, localFilePath, callback);
    }
}
