/*
 * Static file helpers that hash a file, copy an asset to a path once, and find or create a record
 * folder. The folder goes under external app storage when media is mounted and write permission is
 * granted, otherwise under internal files.
 */
package org.cocos2dx.javascript.morning.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String RECORDING_DIR = "record/";

    /**
     * Returns null for a missing path, a directory or any read error.
     */
    public static String getFileMD5(String path){
        File file = new File(path);
        if (!file.isFile()){
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        // Read in 1024-byte chunks, so large files are never loaded whole.
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            try {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 treats the digest as positive; toString(32) gives base 32, not hex, and leading
        // zeros are dropped, so the string length can vary between files.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(32);
    }

    public static String copyFileFromAssets(final Context context, final String assetFilePath, final String savingPath) {
        if (context == null) {
            return null;
        }

        File file = new File(savingPath);
        // An existing file is returned untouched, even if it is from an older asset.
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        try {
            // A missing asset throws IOException here, which leads to null below.
            InputStream ins = context.getAssets().open(assetFilePath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    byte[] bytes = new byte[1024];
                    int count;
                    while ((count = ins.read(bytes)) > 0) {
                        fos.write(bytes, 0, count);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                ins.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed, so the check above does not return it next time.
            file.delete();
            return null;
        }

        return file.getAbsolutePath();
    }

    public static File getRecordDir(Context context) {
        File dir = getBaseDir(context);
        File file = new File(dir.getAbsolutePath(),
                RECORDING_DIR);
        if (!file.exists()) {
            // The mkdirs result is only logged; on failure the returned folder may not exist.
            boolean mkdirs = file.mkdirs();
            Log.d(TAG, "getRecordDir: " + mkdirs);
        }
        return file;
    }

    //判断是否有SDCard权限
    public static boolean isHasSDCardPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private static File getBaseDir(Context context) {
        File baseDir;
        // Both checks must hold to use external storage; otherwise the internal files directory is
        // used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && isHasSDCardPermission(context)) {
            baseDir = context.getExternalFilesDir(null);
        } else {
            baseDir = context.getFilesDir();
        }
        return baseDir;
    }
}
