/*
 * Static helpers for string lookup, detaching a view, checking whether a service runs, and dp to
 * pixel conversion. The helpers that use HuoyingApplication.context need the application's
 * onCreate to have run.
 */
package com.zalvelin.hyhuo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zalvelin.hyhuo.global.HuoyingApplication;

import java.util.List;

public class ResourceUtils {

    public static String getString(int id) {
        return HuoyingApplication.context.getString(id);
    }

    /**
     * 把View从它的父布局中移除，以便重新添加
     */
    public static void removeFromParent(View view) {
        // A null parent or one that is not a ViewGroup leaves the view as it is.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * 判断服务是否正在运行，className为服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; from Android 8.0 this call returns only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            // className must not be null, since equals is called on it.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int dpToPx(int dp) {
        float density = HuoyingApplication.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: dp 3 at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * density + 0.5f);
    }
}
