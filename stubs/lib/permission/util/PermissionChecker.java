// Stand-in for the permission library's lib.permission.util.PermissionChecker: answers whether a permission is granted
// (the same check as the XXPermissions stand-in).
package lib.permission.util;

import android.content.Context;

import com.hjq.permissions.XXPermissions;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean isGranted(Context context, String permission) {
        return XXPermissions.isGranted(context, permission);
    }
}
