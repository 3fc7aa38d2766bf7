/*
 * Copies a finished media file into the shared media collection so that it appears in the device
 * gallery, choosing the route by Android version. Below Android 10 (Q) the file is copied into the
 * app's external files folder, registered in MediaStore by its DATA path and announced with a
 * media-scan broadcast, and the caller gets a file Uri. On Q and later a MediaStore row is
 * inserted first and the bytes are streamed into it, and the caller gets that row's content Uri.
 * All three store methods return null on failure, and ScreenUtils.copyFile does the byte copying.
 */
package com.pelnonor.sing.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class VideoGalleryUtil {
    /**
     * Splits at the last dot and inserts the current millisecond time, so "clip.mp4" at time 1234
     * becomes "clip_1234.mp4" and "a.b.mp4" becomes "a.b_1234.mp4". The name must contain a dot;
     * otherwise lastIndexOf gives -1 and substring throws.
     */
    private static String buildDisplayName(File file) {

        String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
        String postfix = file.getName().substring(file.getName().lastIndexOf("."));
        // 文件名_时间.后缀
        fileName += "_" + System.currentTimeMillis() + postfix;
        return fileName;
    }

    /**
     * Stores the file as video/mp4 and turns the Uri into a filesystem path with GetPathFromUri;
     * the Uri is a file Uri below Q, a content Uri from Q on, and null when storing failed.
     */
    public static String saveVideoToGallery(Context context, File file) {
        Uri uri = storeVideo(context, file, "video/mp4");
        return GetPathFromUri.getRealPathFromURI(context, uri);
    }
    public static Uri storeImage(Context context, File file, String contentType) {

        // Pre-Q route: the file is copied first and the copy's absolute path is then registered in
        // the DATA column; if the copy fails nothing is inserted and the method falls through to
        // return null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 以前的方式保存图片文件
            File storeFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getName());
            if (ScreenUtils.copyFile(file, storeFolder)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, storeFolder.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, contentType);
                Uri uri = context.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Asks the media scanner to scan the copied file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(storeFolder));
                context.sendBroadcast(intent);
                // Returns a file Uri for the copy, not the content Uri of the inserted row.
                return Uri.fromFile(storeFolder);
            }
        } else {
            // Android Q 及以上通过 MediaStore 保存图片文件
            ContentValues values = new ContentValues();
            // 文件名_时间
            values.put(MediaStore.Images.Media.DISPLAY_NAME, buildDisplayName(file));
            // 类型MimeType
            values.put(MediaStore.Images.Media.MIME_TYPE, contentType);
            //时间
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            ContentResolver resolver = context.getContentResolver();
            // The row is inserted before any bytes are written; a null Uri means the provider
            // created no row, so nothing is copied.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (null == uri) {
                return null;
            }
            boolean ret = false;
            try {
                // The stream is handed to copyFile, which closes it whether or not the copy
                // succeeds.
                OutputStream outstream = resolver.openOutputStream(uri);
                ret = ScreenUtils.copyFile(file, outstream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Only a completed copy returns the row's Uri; a failed copy ends in null.
            if (ret) {
                return uri;
            }
            // The row of a failed copy is removed, so no empty entry stays in the gallery.
            resolver.delete(uri, null, null);
        }
        return null;
    }

    /**
     * Same two routes as storeImage, but targeting the Video collection and the Movies subfolder
     * of the app's external files directory; saveVideoToGallery calls it with "video/mp4".
     */
    public static Uri storeVideo(Context context, File file, String contentType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 以前的方式保存视频文件
            File storeFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), file.getName());
            if (ScreenUtils.copyFile(file, storeFolder)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.VideoColumns.DATA, storeFolder.getAbsolutePath());
                values.put(MediaStore.Video.VideoColumns.MIME_TYPE, contentType);
                Uri uri = context.getContentResolver()
                        .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(storeFolder));
                context.sendBroadcast(intent);
                // As in storeImage, callers below Q receive a file Uri pointing at the copy.
                return Uri.fromFile(storeFolder);
            }
        } else {
            // Android Q 及以上通过 MediaStore 保存视频文件
            ContentValues values = new ContentValues();
            // 文件名_时间
            values.put(MediaStore.Video.Media.DISPLAY_NAME, buildDisplayName(file));
            // 类型MimeType
            values.put(MediaStore.Video.Media.MIME_TYPE, contentType);
            //时间
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            ContentResolver resolver = context.getContentResolver();
            // From Q on the display name comes from buildDisplayName, so a source called
            // "camera.mp4" is listed with a timestamp suffix and each save gets its own name.
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            if (null == uri) {
                return null;
            }
            boolean ret = false;
            try {
                OutputStream outstream = resolver.openOutputStream(uri);
                // A FileNotFoundException from openOutputStream leaves ret false, so the method
                // returns null.
                ret = ScreenUtils.copyFile(file, outstream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (ret) {
                return uri;
            }
            resolver.delete(uri, null, null);
        }
        return null;
    }


    /**
     * Audio variant of the same flow, inserting rows into the Audio collection; the pre-Q copy is
     * written to the Movies subfolder of the app's external files directory.
     */
    public static Uri storeAudio(Context context, File file, String contentType) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 以前的方式保存音频文件
            File storeFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), file.getName());
            // A failed copy skips registration and falls through to return null.
            if (ScreenUtils.copyFile(file, storeFolder)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.AudioColumns.DATA, storeFolder.getAbsolutePath());
                values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, contentType);
                Uri uri = context.getContentResolver()
                        .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(storeFolder));
                context.sendBroadcast(intent);
                return Uri.fromFile(storeFolder);
            }
        } else {
            // Android Q 及以上通过 MediaStore 保存音频文件
            ContentValues values = new ContentValues();
            // 文件名_时间
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, buildDisplayName(file));
            // 类型MimeType
            values.put(MediaStore.Audio.Media.MIME_TYPE, contentType);
            //时间
            values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
            ContentResolver resolver = context.getContentResolver();
            // A null Uri means no row was created, so the method returns before opening any
            // stream.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            if (null == uri) {
                return null;
            }
            boolean ret = false;
            try {
                OutputStream outstream = resolver.openOutputStream(uri);
                ret = ScreenUtils.copyFile(file, outstream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (ret) {
                return uri;
            }
            resolver.delete(uri, null, null);
        }
        return null;
    }

}
