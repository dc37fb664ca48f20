// Stand-in for the permission library's lib.permission.util.PermissionChecker: answers whether a permission is granted.
package lib.permission.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // same as isExternalStorageManager(), which checks the first external storage directory
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
