/*
 * Base for the app's activities: it opens the shared preferences file in onCreate, reports page
 * resume and pause to Umeng analytics, reads status-bar and navigation-bar heights from platform
 * dimension resources, and runs permission requests through callbacks. requestPermission stores a
 * success Runnable and a denial Runnable in two maps under the request code, then either runs the
 * success one at once or asks the system. onRequestPermissionsResult later looks the code up in
 * those maps and runs one of them. Subclasses must call super.onCreate before reading
 * sharedPreferences, which stays null until then.
 */
package com.zalvelin.hyhuo.activity.base;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zalvelin.hyhuo.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    //SP
    protected SharedPreferences sharedPreferences;

    //请求权限用的Map集合，Integer为当前方法的请求码，Runnable为回调方法
    private Map<Integer, Runnable> allowablePermissionRunnables = new HashMap<>();
    /**
     * Denial callbacks are optional, so this map may lack a code that the success map holds; both
     * maps last only as long as this activity instance.
     */
    private Map<Integer, Runnable> disallowablePermissionRunnables = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context, so every activity opens the same private file named
        // HuoyingApplication.
        sharedPreferences = getApplicationContext().getSharedPreferences("HuoyingApplication", MODE_PRIVATE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //设置页面显示统计对象
        MobclickAgent.onResume(this);
    }

    /**
     * 获取状态栏的高度
     */
    protected int getStatusBarHeight() {
        int result = 0;
        // Returns 0 below Lollipop and when the platform has no status_bar_height dimension;
        // otherwise it returns that dimension in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("status_bar_height",
                    "dimen", "android");
            //根据资源ID获取响应的尺寸值
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
            LogUtil.log("statusBarHeight =" + result);
            return result;
        }
        return result;
    }

    /**
     * 获取底部导航栏的高度
     */
    protected int getNavigationbarHeight() {
        int result = 0;
        Resources resources = getResources();
        // A lookup id of 0 means the resource does not exist, so a missing or false
        // config_showNavigationBar flag counts as no navigation bar and the result stays 0.
        int showNavBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavBar = showNavBarId > 0 ? resources.getBoolean(showNavBarId) : false;
        if (hasNavBar) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //根据资源ID获取响应的尺寸值
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
                LogUtil.log("navigationbarHeight =" + result);
            }
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setDecorView() {
        //版本控制
        int sdkInt = Build.VERSION.SDK_INT;
        LogUtil.log("sdkInt =" + sdkInt);
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets content lay out behind the status bar and keeps insets stable when bars show or
            // hide, so the layout must supply its own top offset, for which getStatusBarHeight can
            // be used; below Lollipop nothing changes.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //把状态栏改为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        //设置页面显示统计对象
        MobclickAgent.onPause(this);
    }

    //不保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * A null success callback is rejected before anything is stored. Reusing a request code
     * replaces the stored success callback, and a null denial callback leaves any denial callback
     * already stored under that code in place.
     */
    public void requestPermission(int requestCode, String[] permissions, Runnable allowableRunnable, Runnable disallowableRunnable) {
        if (allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        allowablePermissionRunnables.put(requestCode, allowableRunnable);
        if (disallowableRunnable != null) {
            disallowablePermissionRunnables.put(requestCode, disallowableRunnable);
        }
        //判断当前SDK版本是否不低于23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions[0] is checked, so the array must hold at least one entry; if that
            // permission is already granted, the success callback runs synchronously and no dialog
            // appears.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } else {
                allowableRunnable.run();

            }
        } else {
            // Below Marshmallow permissions are granted at install, so the success callback runs
            // at once.
            allowableRunnable.run();
        }
    }

    //请求权限结果

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides the outcome; an empty array, which the system can deliver
        // when the request is interrupted, takes the denial path.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A recreated activity may get a result for a code it never stored; then nothing runs.
            Runnable allowableRunnable = allowablePermissionRunnables.get(requestCode);
            if (allowableRunnable != null) {
                allowableRunnable.run();
            }
        } else {
            Runnable disallowableRunnable = disallowablePermissionRunnables.get(requestCode);
            if (disallowableRunnable != null) {
                disallowableRunnable.run();
            }
        }
    }
}
