/*
 * Answers WebView resource requests from a local cache directory, which is the folder holding a
 * given HTML file. resolveRequest picks a MIME type from the extension of the URL path and calls
 * loadLocalFile. loadLocalFile maps the path under the cache folder, checks through canonical
 * paths that the result stays inside it, and streams the file back. Three named .json files are
 * looked up in a subfolder named after the lesson id instead, and any request that cannot be
 * served yields null.
 */
package com.pelnonor.sing.ui.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.pelnonor.sing.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class WebResourceManager {
    private static final String TAG = "WebResourceManager";
    /**
     * Parent folder of the HTML file. It stays null when the path is empty or the file is missing,
     * and then resolveRequest always returns null.
     */
    private String bufferDir;
    /**
     * Set only when bufferDir is set. It names the subfolder that holds the .json metadata.
     */
    private int lessonId;

    /**
     * @param availablePath 本地 html 文件路径，其所在目录作为本地缓存目录
     */
    public WebResourceManager(String availablePath, int lessonId) {
        Log.d("CODEUSECHECK", "WebResourceManager");
        if (TextUtils.isEmpty(availablePath)) {
            return;
        }
        File htmlFile = new File(availablePath);
        if (!htmlFile.exists()) {
            return;
        }
        bufferDir = htmlFile.getParent();
        LogUtils.log(TAG, "local buffer path=" + bufferDir + " lessonId: " + lessonId);
        this.lessonId = lessonId;
    }

    public WebResourceResponse resolveRequest(Uri uri, Map<String, String> headers) {
        if (TextUtils.isEmpty(bufferDir)) {
            return null;
        }

        String host = uri.getHost();
        String urlPath = uri.getPath();
        Log.d(TAG, "Uri: " + host + " path: " + urlPath);
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(urlPath)) {
            return null;
        }
        // Extensions are matched case-sensitively, so .PNG or any unlisted type returns null.
        if (urlPath.endsWith(".css")) {
            return loadLocalFile("text/css", urlPath, headers);
        }
        if (urlPath.endsWith(".js")) {
            return loadLocalFile("text/javascript", urlPath, headers);
        }
        if (urlPath.endsWith(".ico")) {
            return loadLocalFile("image/ico", urlPath, headers);
        }
        if (urlPath.endsWith(".png")) {
            return loadLocalFile("image/png", urlPath, headers);
        }
        if (urlPath.endsWith(".ttf")) {
            return loadLocalFile("application/x-font-ttf", urlPath, headers);
        }
        if (urlPath.endsWith(".gif")) {
            return loadLocalFile("image/gif", urlPath, headers);
        }
        if (urlPath.endsWith(".json")) {
            // 曲谱元数据按课程 id 存放在本地缓存目录下
            String fileNameWithoutSuffix = "";
            // Example: path /x/musicMetaShape.json with lessonId 42 reads
            // bufferDir/42/musicMetaShape, a file without an extension. Any other .json name
            // returns null.
            if (urlPath.endsWith("musicMetaMidi.json")) {
                fileNameWithoutSuffix = "musicMetaMidi";
            } else if (urlPath.endsWith("musicMetaShape.json")) {
                fileNameWithoutSuffix = "musicMetaShape";
            } else if (urlPath.endsWith("musicMetaConfig.json")) {
                fileNameWithoutSuffix = "musicMetaConfig";
            }
            if (!TextUtils.isEmpty(fileNameWithoutSuffix)) {
                return loadLocalFile("application/json, text/plain, */*", lessonId + File.separator + fileNameWithoutSuffix, headers);
            }
        }
        return null;
    }

    /**
     * urlPath is taken relative to bufferDir, with a leading separator added when missing.
     * mimeType is passed through unchanged and the charset is always UTF-8.
     */
    public WebResourceResponse loadLocalFile(String mimeType, String urlPath, Map<String, String> headers) {
        Log.d(TAG, "online file request file name: " + urlPath);
        if (!urlPath.startsWith("/")) {
            urlPath = File.separator + urlPath;
        }
        String filePath = bufferDir + urlPath;
        Log.d(TAG, "local buffer file path: " + filePath);
        try {
            File htmlFile = new File(filePath);
            // Canonical paths resolve ".." segments and links, so a path such as /../x.css that
            // ends up outside bufferDir returns null.
            if (!isInsideBufferDir(htmlFile)) {
                return null;
            }
            Log.d(TAG, "local buffer file exists --> " + htmlFile.exists());
            if (!htmlFile.exists()) {
                return null;
            }
            // The open stream passes to the returned response and is not closed here.
            FileInputStream fileInputStream = new FileInputStream(htmlFile);
            WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", fileInputStream);

            // Without request headers the response carries none. Otherwise the caller's own map
            // gets a wildcard allow-origin entry and is sent back as the response headers.
            if (headers == null || headers.isEmpty()) {
                return response;
            }

            headers.put("access-control-allow-origin", "*");
            response.setResponseHeaders(headers);
            return response;
        } catch (Exception e) {
            Log.d(TAG, "WebResourceResponse error -> " + e.getMessage());
        }
        return null;
    }

    private boolean isInsideBufferDir(File file) throws IOException {
        // The trailing separator keeps a sibling such as /cache2/f from matching the base /cache
        // by prefix.
        String basePath = new File(bufferDir).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
