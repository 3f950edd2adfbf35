/*
 * Writes messages at error level under one shared tag, and only while the public enabled flag is
 * set.
 */
package com.zalvelin.hyhuo.util;

import android.util.Log;

public class LogUtil {
    public static String tag = "HUO-------";
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
