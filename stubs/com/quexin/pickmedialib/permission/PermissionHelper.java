// Stand-in for the private picker library com.quexin.pickmedialib: asks for runtime permissions and calls back
// once all are granted; on refusal the rationale is shown in a Toast.
package com.quexin.pickmedialib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
    }

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    public static void requestPermissions(Activity activity, String rationale, PermissionCallback callback,
                                          String... permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callback.onGranted();
            return;
        }
        if (!(activity instanceof ComponentActivity)) {
            // No way to hear the answer from a plain Activity: just ask
            ActivityCompat.requestPermissions(activity, permissions, 0x5045);
            return;
        }
        String key = "PermissionHelper#" + NEXT_KEY.getAndIncrement();
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher.get().unregister();
                    boolean granted = !result.isEmpty() && !result.containsValue(Boolean.FALSE);
                    if (granted) {
                        callback.onGranted();
                    } else if (!TextUtils.isEmpty(rationale)) {
                        Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                    }
                }));
        launcher.get().launch(permissions);
    }
}
