/*
 * Permission checks against the application context from ManagerApp.getInstance(), so they need
 * that instance to be set. The value -1 is PackageManager.PERMISSION_DENIED. anyPermissionDenied
 * treats every permission as granted below API 23. Otherwise it stops at the first denied
 * permission and returns false for an empty list.
 */
package cn.valririo.www.app;

import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(ManagerApp.getInstance(), permission) == -1;
    }

    public static boolean anyPermissionDenied(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    /** True when any of the permissions is not granted yet. */
    public static boolean lacksPermissions(String... permissions) {
        return anyPermissionDenied(permissions);
    }
}
