package com.pelnonor.sing.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

/**
 * Asks the activity for a permission on behalf of a helper and runs the helper's work once the
 * user grants it; the activity hands every permission result on to onRequestPermissionsResult.
 */
public class PermissionHelper {
    private final Activity activity;
    private final SparseArray<Runnable> pending = new SparseArray<>();

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** Runs onGranted now when the permission is held, otherwise after the user grants it. */
    public void runWithPermission(String permission, int requestCode, Runnable onGranted) {
        String missing = PermissionUtil.checkNormalPermission(activity, permission);
        if (missing.isEmpty()) {
            onGranted.run();
            return;
        }
        pending.put(requestCode, onGranted);
        ActivityCompat.requestPermissions(activity, new String[]{missing}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable onGranted = pending.get(requestCode);
        if (onGranted == null) {
            return;
        }
        pending.remove(requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        }
    }
}
