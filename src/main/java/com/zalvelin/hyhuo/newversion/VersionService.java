/*
 * Each time the service starts, it downloads the APK from the static downloadUrl to update.apk in
 * the app folder, logging progress. On success it opens the system installer and then broadcasts
 * com.version.upgrade with flagKey set to 1; on failure it stops itself.
 */
package com.zalvelin.hyhuo.newversion;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.zalvelin.hyhuo.util.FileUtil;
import com.zalvelin.hyhuo.util.LogUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;

/**
 * 下载新版本安装包
 */
public class VersionService extends Service {

    /**
     * Must be set before the service is started, since the start intent carries no URL.
     */
    public static String downloadUrl;
    /**
     * Extra key in the upgrade broadcast; receivers read it to get the value 1.
     */
    public static String flagKey = "flag";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same target path is used on every run.
        String path = new FileUtil().getAppDir() + "update.apk";
        LogUtil.log("VersionService " + downloadUrl + " -> " + path);
        // The false argument asks FinalHttp not to resume a partial file, so every download starts
        // from the first byte.
        new FinalHttp().download(downloadUrl, path, false, new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // count is the total size and current the amount downloaded so far.
                LogUtil.log("VersionService count:" + count + ",current:" + current);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                install(file);
                sendBroadcast(new Intent("com.version.upgrade").putExtra(flagKey, 1));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtil.log("VersionService onFailure " + errorNo + "," + strMsg);
                stopSelf();
            }
        });
        // START_NOT_STICKY means the system will not restart the service after killing it, so an
        // interrupted download is not retried on its own.
        return START_NOT_STICKY;
    }

    //打开安装界面
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A new task is needed because the activity is started from a service, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // Android 7.0起不能把file://交给别的应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared with that authority, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            // Lets the installer read the content URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }
}
