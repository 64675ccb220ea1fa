/*
 * Logs at info level under the tag "hua", and checks for 11-digit mobile numbers whose second
 * digit is 3 to 9.
 */
package com.example.myapplication.Tool;

import android.util.Log;

public class LogTools {
    private static final String TAG = "hua";

    public static void loghua(String msg) {
        Log.i(TAG, "" + msg);
    }

    //大陆手机号：1开头的11位数字
    public static boolean isMobileNo(String mobiles) {
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }
}
