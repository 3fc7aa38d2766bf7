/*
 * Uploads one file as a multipart form POST through CustomHttpClient and returns the response body
 * as text. Form parameters are added first as plain parts, then the file under the field name
 * "file". The whole body is wrapped in ProgressRequestBody so the listener sees the bytes written.
 * The request is tagged with a key built from the upload's id and the hash of its file name.
 * cancel rebuilds that same key, so both methods must derive it the same way.
 */
package com.pelnonor.sing.netfile.upload.i;

import android.text.TextUtils;

import com.pelnonor.sing.netfile.CustomHttpClient;
import com.pelnonor.sing.netfile.upload.FileUploadInfo;
import com.pelnonor.sing.netfile.upload.f.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUploader extends Uploader {

    private String cacheKey(FileUploadInfo fileUploadInfo) {
        return fileUploadInfo.getId() + fileUploadInfo.getFileName().hashCode();
    }

    @Override
    public String execute(FileUploadInfo fileUploadInfo, ProgressListener listener) throws IOException {
        File file = new File(fileUploadInfo.getFileName());
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        Map<String, String> formParams = fileUploadInfo.getFormParams();
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        String mimeType = fileUploadInfo.getMimeType();
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "";
        }
        builder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""),
                RequestBody.create(MediaType.parse(mimeType), file));
        MultipartBody multipartBody = builder.build();
        ProgressRequestBody body = new ProgressRequestBody(multipartBody, listener);

        Request request = new Request.Builder()
                .tag(cacheKey(fileUploadInfo))
                .url(fileUploadInfo.getUrl())
                .header("Content-Type", mimeType)
                .post(body).build();

        okhttp3.Response response = CustomHttpClient.execute(request);
        if (response == null) {
            // A null response from the client is treated as a cancelled request and surfaces to
            // the caller as an IOException.
            throw new IOException("Cancelled");
        }
        // Any unsuccessful status becomes an IOException carrying the response's description
        // instead of a returned body.
        if (!response.isSuccessful()) {
            throw new IOException(response.toString());
        }
        return response.body().string();
    }

    @Override
    public void cancel(FileUploadInfo fileUploadInfo) {
        CustomHttpClient.cancelRequest(cacheKey(fileUploadInfo));
    }
}
