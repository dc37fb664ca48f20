// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): answers whether permissions are granted.
package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

public final class XXPermissions {

    private XXPermissions() {
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // same as isExternalStorageManager(), which checks the first external storage directory
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Other special permissions, such as SYSTEM_ALERT_WINDOW, get only this runtime check
        // here, unlike XXPermissions, which reads their system settings.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
