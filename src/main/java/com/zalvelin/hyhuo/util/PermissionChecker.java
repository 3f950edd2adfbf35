/*
 * Reports whether any of a set of runtime permissions is not granted to the app.
 */
package com.zalvelin.hyhuo.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        // Keeping the application context means holding this object does not retain an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Stops at the first denied permission. With no arguments it returns false.
     */
    public boolean anyDenied(String... permissions) {
        boolean result = false;
        for (String permission:permissions) {
            if (isDenied(permission)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
