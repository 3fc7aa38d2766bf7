/*
 * Receives the OSS put-object outcome for one upload started by MusicScorePresenter.uploadToOss.
 * On success it sends the page audio_url, built as baseUrl + "/" + objectKey, under the same event
 * the base64 path uses, then calls injectSuccess. On failure it logs whichever exceptions are
 * present and calls injectFail with 1001. At each step it reads the view fresh from the presenter.
 */
package com.pelnonor.sing.mvp.upload;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.soltevo.webmidi.score.core.RawJson;
import com.pelnonor.sing.utils.LogUtils;

class UploadCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    final MusicScorePresenter presenter;

    final String baseUrl;

    final String objectKey;

    UploadCallback(MusicScorePresenter presenter, String baseUrl, String objectKey) {
        this.presenter = presenter;
        this.baseUrl = baseUrl;
        this.objectKey = objectKey;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        Log.d("MusicScorePresenter", "upload zipfile success");
        // With baseUrl "base" and objectKey "dir/x.aac" this yields "base/dir/x.aac". A baseUrl
        // that already ends in "/" gives a doubled slash.
        String json = "{" + "\"error\":" + "0," + "\"audio_url\":" + "\"" + baseUrl + "/" + objectKey + "\"" + "}";
        if (presenter.getView() != null) {
            presenter.getView().sendMsgToJs("evtAppPingceFileContent", new RawJson(json), false);
        }
        if (presenter.getView() != null) {
            presenter.getView().injectSuccess();
        }
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        // either exception may be null, depending on where the upload failed
        LogUtils.log("MusicScorePresenter", "upload fail: client-->" + (clientException != null ? clientException.getMessage() : null)
                + " server-->" + (serviceException != null ? serviceException.getErrorCode() + " " + serviceException.getMessage() : null));
        if (presenter.getView() != null) {
            presenter.getView().injectFail(1001, "网络请求失败，请重试!");
        }
    }
}
