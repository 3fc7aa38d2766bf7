/*
 * Describes a file fetched from a URL by name and hash, located either by a path string or by a
 * File. The getters fill in whichever one the constructor left null.
 */
package com.pelnonor.sing.netfile;

import java.io.File;

public class NetFileSource {
    private String url;
    private String fileName;
    private String hash;
    private String path;
    private File file;

    public NetFileSource(String filePath, String fileName, String url, String hash) {
        this.path = filePath;
        this.fileName = fileName;
        this.url = url;
        this.hash = hash;
    }

    public NetFileSource(File file, String fileName, String url, String hash) {
        this.file = file;
        this.fileName = fileName;
        this.url = url;
        this.hash = hash;
    }

    String getUrl() {
        return url;
    }

    String getFileName() {
        return fileName;
    }

    String getHash() {
        return hash;
    }

    File getFile() {
        return file != null ? file : new File(path);
    }

    /**
     * With the path constructor this returns the path as given, which may be relative. The File
     * constructor yields an absolute path.
     */
    String getPath() {
        return path != null ? path : file.getAbsolutePath();
    }

}
