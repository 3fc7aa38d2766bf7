/*
 * Holds the parameters of one upload: form fields, id, local file path, MIME type, target URL,
 * callback, progress listener and options. Everything except the override file name is fixed at
 * construction. The task sets that override from a path preprocessor before uploading, and
 * getFileName falls back to the file path when it is absent.
 */
package com.pelnonor.sing.netfile.upload;

import android.util.Log;

import com.pelnonor.sing.netfile.upload.f.ChunkProgressListener;
import com.pelnonor.sing.netfile.upload.f.UploadCallback;

import java.util.Map;

public class FileUploadInfo {
    private UploadCallback callback;
    private Map<String, String> formParams;
    private String id;
    private String mimeType;
    private String filePath;

    /**
     * Set by the upload task from the preprocessor's output; null until then.
     */
    private String overrideFileName;

    private String url;

    private ChunkProgressListener progressListener;
    private FileUploadOptions options;

    public FileUploadInfo(Map<String, String> formParams, String id, String path, String mimeType,
                          String url, UploadCallback callback, ChunkProgressListener progressListener,
                          FileUploadOptions options) {
        Log.d("FileUploadInfo", "CODEUSECHECK");
        this.formParams = formParams;
        this.id = id;
        this.filePath = path;
        this.mimeType = mimeType;
        this.url = url;
        this.callback = callback;
        this.progressListener = progressListener;
        this.options = options;
    }

    public UploadCallback getCallback() {
        return callback;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public ChunkProgressListener getProgressListener() {
        return progressListener;
    }

    public String getFileName() {
        // A null, empty or whitespace-only override yields the file path itself, e.g. "  " returns
        // filePath while "a.jpg" returns "a.jpg".
        if (overrideFileName == null || overrideFileName.trim().equals("")) {
            return filePath;
        }
        return overrideFileName;
    }

    public FileUploadOptions getOptions() {
        return options;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Leaves out the override file name, so a preprocessed name does not show here.
        return "FileUploadInfo{" +
                "apiCallback=" + callback +
                ", formParamMap=" + formParams +
                ", id='" + id + '\'' +
                ", filePath='" + filePath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", url='" + url + '\'' +
                ", progressListener=" + progressListener +
                ", uploadOptions=" + options +
                '}';
    }

    public void setOverrideFileName(String overrideFileName) {
        this.overrideFileName = overrideFileName;
    }
}
