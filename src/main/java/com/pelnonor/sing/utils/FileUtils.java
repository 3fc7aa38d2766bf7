package com.pelnonor.sing.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the app: log and web-server folders, zipping, camera image files and reading
 * files whole.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "log");
    }

    public static String getWebServerDir(Context context) {
        return new File(context.getFilesDir(), "webserver").getAbsolutePath();
    }

    /** A path for a temporary image in the cache folder. */
    public static String makeFilePath(Context context) {
        return new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static File createImageFile(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    /** A content URI for the file, through the app's FileProvider. */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** Copies the content behind the URI into the cache folder and returns the copy's path, or null. */
    public static String uriToSafePath(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
            try (OutputStream os = new FileOutputStream(out)) {
                copy(in, os);
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "uriToSafePath: " + uri, e);
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readFile(String path) {
        byte[] bytes = fileToByteArray(new File(path));
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] fileToByteArray(File file) {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "fileToByteArray: " + file, e);
            return null;
        }
    }

    public static String fileToBase64(File file) {
        byte[] bytes = fileToByteArray(file);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Zips the files (by name, flat) into destZip; false when any of them can't be read or written. */
    public static boolean zip(String destZip, File[] files) {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destZip))) {
            for (File file : files) {
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zip: " + destZip, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
