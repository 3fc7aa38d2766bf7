/*
 * Reports a download task's outcome: the resulting file, or an error number and name.
 */
package com.pelnonor.sing.netfile.download.e;

import com.pelnonor.sing.netfile.download.DownloadTask;

import java.io.File;

/**
 * 下载结果回调
 */
public interface DownloadCallback {

    void onSuccess(DownloadTask task, File file);

    void onFailure(DownloadTask task, int errorNumber, String errorName);
}
