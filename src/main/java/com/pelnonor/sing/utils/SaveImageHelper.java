/*
 * Decodes the base64 text it was given and writes it as a PNG into MediaStore's external images
 * collection, then toasts the outcome. From Android 10 on, save runs at once. Below that,
 * PermissionHelper first asks for WRITE_EXTERNAL_STORAGE and runs save only after the permission
 * is granted.
 */
package com.pelnonor.sing.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.OutputStream;

/**
 * Saves an image a web page sends as base64 (optionally a data: URL) to the gallery; below
 * Android 10 the storage permission is asked for first.
 */
public class SaveImageHelper {
    private static final String TAG = "SaveImageHelper";
    /**
     * The request code under which the pending save waits in PermissionHelper; the activity must
     * forward its permission result there for the save to run.
     */
    private static final int REQUEST_WRITE_STORAGE = 10010;
    private final String base64Image;
    private final PermissionHelper permissionHelper;
    private final Activity activity;

    public SaveImageHelper(String base64Image, PermissionHelper permissionHelper, Activity activity) {
        this.base64Image = base64Image;
        this.permissionHelper = permissionHelper;
        this.activity = activity;
    }

    public void saveImage() {
        if (base64Image == null || base64Image.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            save();
        } else {
            permissionHelper.runWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_STORAGE, this::save);
        }
    }

    private void save() {
        try {
            // Everything after the first comma is decoded, so a "data:image/png;base64," prefix is
            // skipped. With no comma, indexOf gives -1 and the whole string is decoded.
            byte[] image = Base64.decode(base64Image.substring(base64Image.indexOf(',') + 1), Base64.DEFAULT);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                out.write(image);
            }
            Toaster.show("图片已保存到相册");
        } catch (Exception e) {
            LogUtils.log(TAG, "save image failed: " + e.getMessage());
            Toaster.show("图片保存失败");
        }
    }
}
