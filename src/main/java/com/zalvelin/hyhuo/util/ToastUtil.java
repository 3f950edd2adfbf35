/*
 * Shows short toasts through one reused Toast, so a new message replaces the text on screen
 * instead of queuing another toast.
 */
package com.zalvelin.hyhuo.util;

import android.widget.Toast;

import com.zalvelin.hyhuo.global.HuoyingApplication;

public class ToastUtil {
    private static Toast toast;

    public static void show(String msg) {
        try {
            if (toast == null) {
                toast = Toast.makeText(HuoyingApplication.context, msg,
                        Toast.LENGTH_SHORT);
            }
            // setText is needed because the message passed to makeText only applies when the toast
            // is first created.
            toast.setText(msg);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
