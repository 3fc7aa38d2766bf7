/*
 * Static helpers for the camera and screen-recording code. They copy bytes between files and
 * streams, read screen density from the app context, recognise the device maker from Build fields,
 * check a permission-request result, and name video files under the app's private files directory.
 * The copy overloads all funnel into the stream-to-stream loop, and the two wrappers close every
 * stream they handle, so a caller hands over ownership of any stream it passes. The path and
 * density helpers need AppCfg to already hold a context and activity when they are called.
 */
package com.pelnonor.sing.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.javascript.AppCfg;

public class ScreenUtils {
    private static final String TAG = "Utils-CameraManagerXYZ";
    /**
     * Both paths are computed once at class load from the public Downloads directory, ending in
     * "/screen.mp4" and "/camera.mp4" respectively.
     */
    public static final String SCREEN_VIDEO_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/screen.mp4";;
    public static final String CAMERA_VIDEO_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/camera.mp4";;

    public static void showToast(Context activity, final String text) {
    }

    /**
     * Creates any missing parent directories of dest; the mkdirs result is ignored, so a failure
     * only shows up later when the file is opened.
     */
    private static void ensureParentDir(File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Logs an IOException from close instead of throwing, so it can run inside finally blocks
     * without replacing the method's result; null is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the whole copy completes and false after logging an IOException. The
     * passed outputStream is always closed here, even on failure, so callers must not write to it
     * afterwards.
     */
    public static boolean copyFile(File srcFile, OutputStream outputStream) {
        ensureParentDir(srcFile);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            copyFile(inputStream, outputStream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * Creates the destination's parent directories, opens both ends and returns true only when the
     * full copy finishes; destFile is truncated rather than appended to, and both streams are
     * closed in finally.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        ensureParentDir(srcFile);
        ensureParentDir(destFile);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(destFile);
            copyFile(inputStream, outputStream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return false;
    }


    /**
     * Reads 1 KB chunks until read returns -1 and writes only the bytes actually read, so a
     * 2500-byte input goes out as 1024, 1024 and 452. Closes neither stream; the two wrappers
     * above do that.
     */
    public static void copyFile(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
    }

    public static float getScreenDensity() {
        // Requires AppCfg to hold an app context; density is the dp-to-pixel factor, so 3.0 means
        // 1 dp is 3 px.
        Context context = AppCfg.getAppContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    public  static  int speicalDeviceScale(int scale) {
        return scale;
    }
    /**
     * Lower-cases the maker string and matches a substring, so "HUAWEI" also counts.
     */
    public static boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer != null) {
            return manufacturer.contains("huawei");
        }
        return false;
    }
    public static boolean isHornorDevice() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer != null) {
            return manufacturer.contains("honor");
        }
        return false;
    }
    // 通过检查系统属性来判断是否为鸿蒙系统
    public static boolean isHarmonyOS() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String model = Build.MODEL;

        return (manufacturer.toLowerCase().contains("harmony") ||
                brand.toLowerCase().contains("harmony") ||
                model.toLowerCase().contains("harmony"));
    }

    /**
     * Any one of the three maker checks matching is enough.
     */
    public static boolean isHuaweiSerialsDevice() {
        return (ScreenUtils.isHuaweiDevice() || ScreenUtils.isHornorDevice() || ScreenUtils.isHarmonyOS());
    }

    /**
     * Reads the arrays from a permission-request callback; grantResults must be at least as long
     * as permissions or indexing throws, and requestCode is not read. The first loop only logs
     * each pair, and an empty permissions array, as when the request is interrupted, yields false.
     */
    public static boolean hasAllPermissions(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "hasAllPermissions:" +  permissions[i] + "/" + grantResults[i]);
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String permission = permissions[i];
                // On API 31 and above a denied storage read/write or notification permission is
                // tolerated; any other denial returns false. With CAMERA granted and
                // WRITE_EXTERNAL_STORAGE denied, API 33 gives true but API 30 gives false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                permission.equals(Manifest.permission.POST_NOTIFICATIONS))
                ) {
                    continue;
                }
                return false;
            }
        }
        return permissions.length > 0;
    }
    public static String getVideoCacheDir() {
        // The returned string ends with a slash, and the directory is not created here.
        return AppCfg.getCocosActivity().getFilesDir().getAbsolutePath() + "/video/";
    }
    public static String getVideoCachePath() {
        // The name comes from the current time to the second, so two calls within the same second
        // return the same path; the video folder is not created here.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String cacheFile = AppCfg.getCocosActivity().getFilesDir().getAbsolutePath() + "/video/" + dateFormat.format(new Date()) + ".mp4";
        Log.d(TAG, "getVideoCachePath:" + cacheFile);
        return cacheFile;
    }
}
