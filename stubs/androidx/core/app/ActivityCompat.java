/*
 * Stand-in for androidx.core.app.ActivityCompat (androidx.core:core): runtime-permission requests
 * through the framework Activity (API 23 and later); the result comes to the activity's
 * onRequestPermissionsResult.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Empty names pass; the library throws IllegalArgumentException.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
