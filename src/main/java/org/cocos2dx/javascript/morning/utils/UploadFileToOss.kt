/*
 * Uploads a local file to an OSS bucket in the background using temporary STS credentials. The one
 * companion function builds a credential provider, then a client for the given endpoint, then a
 * put request from the bucket, object path and local file. It starts the upload and returns the
 * task at once, and the outcome reaches the caller through the completion callback.
 */
package org.cocos2dx.javascript.morning.utils

import android.content.Context

import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class UploadFileToOss {
    companion object {
        fun upload(
                context: Context,
                accessKeySecret: String?,
                accessKeyId: String?,
                expiration: String?,
                securityToken: String?,
                bucket: String?,
                path: String?,
                endPoint: String?,
                filePath: String?,
                callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>?,
        ): OSSAsyncTask<*>? {
            // The provider takes the key id, then the secret, then the token, which is not the
            // order of this function's own parameters.
            val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret,securityToken)
            // A new client is built on every call, so no client is shared between uploads.
            val oss: OSS = OSSClient(context, endPoint, credentialProvider)

            // 构造上传请求。
            val put = PutObjectRequest(bucket, path, filePath) // 设置上传过程回调。
            // Progress updates are received but discarded; only the completion callback reports
            // the result.
            put.progressCallback = OSSProgressCallback { request, currentSize, totalSize -> }
            // Returns without waiting for the upload to finish.
            return oss.asyncPutObject(put, callback)
        }
    }
}
