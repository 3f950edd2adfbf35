/*
 * Sets up process-wide state when the app starts and publishes it through public static fields:
 * the contexts, app version, device model, channel, a shared HTTP client, screen size and the
 * first Wi-Fi state. It also starts the image loader. Other code reads these statics directly, so
 * they hold real values only after onCreate has run.
 */
package com.zalvelin.hyhuo.global;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.AnalyticsConfig;

public class HuoyingApplication extends Application {
    public static Context context;
    public static Context baseContext;
    public static int appVersionCode;
    public static String appVersion;
    public static String phoneName;
    public static String appChannelName;
    public static AsyncHttpClient asyncHttpClient;
    public static boolean isWifi;
    public static int windowWidth;
    public static int windowHeight;
    /**
     * LocalVideoActivity删除下载视频后置为true，LocalDemoActivity返回时据此刷新列表
     */
    public static boolean isDelete;
    /**
     * 当前播放/设为桌面的视频地址
     */
    public static String appUrl;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        baseContext = getBaseContext();
        mainHandler = new Handler(Looper.getMainLooper());
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = info.versionCode;
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        phoneName = Build.MODEL;
        appChannelName = AnalyticsConfig.getChannel(this);
        asyncHttpClient = new AsyncHttpClient();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size in pixels is read once at startup and is not refreshed here when the device
        // rotates.
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;
        // ImageLoader must be initialized before any display call, including ones that pass
        // ImageLoaderOptions.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 初始网络状态，之后由ConnectionChangeReceiver更新
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists, is of Wi-Fi type and is connected. No network,
        // mobile data or a Wi-Fi still connecting all give false.
        isWifi = network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected();
    }

    /**
     * Returns null if called before the application's onCreate.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }
}
