/*
 * Reads and writes booleans and strings in the private preferences file named hyhuo, through the
 * application-wide context.
 */
package com.zalvelin.hyhuo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvelin.hyhuo.global.HuoyingApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrefUtil {
    public static void putBoolean(String key, boolean value) {
        SharedPreferences preferences = HuoyingApplication.context.
                getSharedPreferences("hyhuo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning. Its success result is not used.
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        SharedPreferences preferences = HuoyingApplication.context.
                getSharedPreferences("hyhuo", Context.MODE_PRIVATE);
        // A missing key reads as false.
        boolean settings = preferences.getBoolean(key, false);
        return (settings);
    }

    public static void putString(String key, String value) {
        SharedPreferences preferences = HuoyingApplication.context.
                getSharedPreferences("hyhuo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences preferences = HuoyingApplication.context.
                getSharedPreferences("hyhuo", Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        String settings = preferences.getString(key, "");
        return (settings);
    }

    /**
     * Compares today's MM/dd/yyyy string with the value stored under ismmdd. This method never
     * writes that key, so it keeps returning true until ismmdd holds today's string in this same
     * format.
     */
    public static boolean isNewDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String today = dateFormat.format(new Date());
        String lastDay = PrefUtil.getString("ismmdd");
        return (!today.equals(lastDay));
    }
}
