/*
 * Reports an upload's outcome: a typed result, or an error code and message.
 */
package com.pelnonor.sing.netfile.upload.f;

import com.pelnonor.sing.netfile.upload.FileUploadInfo;

public interface UploadCallback<T> {

    void onSuccess(FileUploadInfo fileUploadInfo, T object);

    void onFailure(FileUploadInfo fileUploadInfo, int errCode, String errMsg);

}
