/*
 * Serves files from the web root for every request, and chooses between a plain FileBody and an
 * EncryptedFileBody depending on whether CipherManager holds a key for the requested path. The
 * static webServerRoot holds the root passed to startWebServer, and LocalServiceManager reads it
 * back when it starts the server.
 */
package com.pelnonor.sing.webserver;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pelnonor.sing.webserver.cipher.CipherManager;
import com.pelnonor.sing.webserver.cipher.EncryptedFileBody;
import com.yanzhenjie.andserver.error.NotFoundException;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.ResponseBody;

import java.io.File;
import java.io.IOException;

/**
 * 读取网站根目录文件，如果有缓存的key则返回加密的文件内容，否则直接返回请求的文件
 */
public class LocalWebsite extends BaseWebsite {
    private static final String logTag = "LocalWebsite";
    /**
     * Static and shared by all instances. startWebServer sets it before the server starts.
     */
    private static String webServerRoot;
    public LocalWebsite(String webRoot) {
        super(webRoot);
    }

    public static String getWebServerRoot() {
        return webServerRoot;
    }

    public static void setWebServerRoot(String webServerRoot) {
        LocalWebsite.webServerRoot = webServerRoot;
    }

    @Override public boolean intercept(@NonNull HttpRequest request) {
        Log.d(logTag, "Request uri: " + request.getURI() + " path：" + request.getPath() + " intercept: ");
        // Returning true claims every request, so this website handles all paths; the log records
        // each request's URI and path.
        return true;
    }

    @NonNull @Override public ResponseBody getBody(@NonNull HttpRequest request) throws IOException {
        String path = request.getPath();
        File file = findFile(path);
        if (file == null) {
            // A path that resolves to no file becomes a not-found response through AndServer's
            // NotFoundException.
            throw new NotFoundException(path);
        }
        // The choice is made per path, so within one site the files that have a key are encrypted
        // and all others are served as they are.
        if (CipherManager.getInstance().hasKey(path)) {
            return new EncryptedFileBody(file);
        } else {
            return new FileBody(file);
        }
    }

}
