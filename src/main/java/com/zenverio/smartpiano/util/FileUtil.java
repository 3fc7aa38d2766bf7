/*
 * Small static helpers for deleting a file and for reading a whole stream into bytes or a string.
 */
package com.zenverio.smartpiano.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false for paths that do not exist or that name a directory, so only regular
        // files are removed.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024]; // 1K

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int len = 0;
        // Reads in 1 KB chunks until the end of the stream. On success the input stream is closed
        // here, so callers must not reuse it.
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();

        return outputStream.toByteArray();
    }

    public static String readInputStream2String(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset.
        return new String(readInputStream(inputStream));
    }
}
