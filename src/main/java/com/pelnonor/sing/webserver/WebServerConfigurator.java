/*
 * Registers the local website rooted at the shared web server root and sets AndServer's upload
 * limits and temp directory.
 */
package com.pelnonor.sing.webserver;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;

import java.io.File;

public class WebServerConfigurator implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {

        LocalWebsite localWebsite = new LocalWebsite(LocalWebsite.getWebServerRoot());
        delegate.addWebsite(localWebsite);
        // Uploaded files larger than the in-memory size are written to the temp folder under the
        // app cache instead of being kept in memory.
        delegate.setMultipart(Multipart.newBuilder()
                .allFileMaxSize(1_000L * 1024 * 1024) // 1000M
                .fileMaxSize(10L * 1024 * 1024)             // 10M
                .maxInMemorySize(10 * 1024)                         // 10K
                // 上传文件的临时目录
                .uploadTempDir(new File(context.getCacheDir(), "_server_upload_cache_"))
                .build());
    }
}
