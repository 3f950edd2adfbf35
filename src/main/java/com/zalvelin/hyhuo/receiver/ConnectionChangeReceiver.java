/*
 * On each connectivity broadcast, works out again whether the active network is a connected Wi-Fi
 * and stores it in HuoyingApplication.isWifi. It uses the same rule as the application's startup
 * check, so the flag stays current after launch.
 */
package com.zalvelin.hyhuo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.util.LogUtil;

/**
 * 网络变化广播：记录当前是否为wifi
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No network, a non-Wi-Fi network or a Wi-Fi not yet connected all store false.
        HuoyingApplication.isWifi = network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected();
        LogUtil.log("isWifi =" + HuoyingApplication.isWifi);
    }
}
