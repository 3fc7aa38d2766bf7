package com.pelnonor.sing.netfile.upload.f;

/**
 * Called from the thread that writes the request body, once per write.
 */
public interface ProgressListener {

    /**
     * @param progress bytes written so far
     * @param total total length in bytes
     */
    void onProgress(long progress, long total);

}
