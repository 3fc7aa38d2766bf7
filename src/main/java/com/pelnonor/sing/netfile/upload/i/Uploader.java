/*
 * Abstract uploader: execute sends an upload while reporting progress and returns a string result;
 * cancel stops it.
 */
package com.pelnonor.sing.netfile.upload.i;

import com.pelnonor.sing.netfile.upload.FileUploadInfo;
import com.pelnonor.sing.netfile.upload.f.ProgressListener;

import java.io.IOException;

public abstract class Uploader {

    public abstract String execute(FileUploadInfo fileUploadInfo, ProgressListener listener) throws IOException;

    public abstract void cancel(FileUploadInfo fileUploadInfo);

}
