/*
 * Receives a download task's progress as a current count against a total.
 */
package com.pelnonor.sing.netfile.download.e;

import com.pelnonor.sing.netfile.download.DownloadTask;

/**
 * 用来通知下载进度
 */

public interface DownloadProgressListener {

    void onProgress(DownloadTask task, long current, long total);

}
