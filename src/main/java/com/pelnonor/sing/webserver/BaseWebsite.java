package com.pelnonor.sing.webserver;

import android.text.TextUtils;

import com.yanzhenjie.andserver.framework.website.BasicWebsite;

import java.io.File;

/**
 * A website over a folder on disk: subclasses answer requests with the file that findFile maps
 * the request path to (the lookup of AndServer's StorageWebsite, which keeps it private).
 */
public abstract class BaseWebsite extends BasicWebsite {
    private final String rootPath;

    public BaseWebsite(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * The file under the root for this path, or the index file for a folder; null when there is
     * none or no root is set.
     */
    protected File findFile(String httpPath) {
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }
        File file = new File(rootPath, httpPath);
        if (file.isDirectory()) {
            file = new File(file, getIndexFileName());
        }
        return file.isFile() ? file : null;
    }
}
