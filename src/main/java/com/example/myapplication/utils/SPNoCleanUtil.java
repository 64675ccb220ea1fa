/*
 * Keeps the agreement-accepted flag in a preferences file of its own, "SPNoClean", apart from
 * "UserInfo". The flag reads false until saveIsAgreeYSAndXY sets it, and nothing here resets it.
 */
package com.example.myapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.myapplication.MyApplication;

//退出登录也不清除的设置
public class SPNoCleanUtil {
    private static final String KEY_AGREE = "isAgreeYSAndXY";

    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences("SPNoClean", Context.MODE_PRIVATE);
    }

    public static boolean getIsAgreeYSAndXY() {
        return sp().getBoolean(KEY_AGREE, false);
    }

    public static void saveIsAgreeYSAndXY() {
        // commit writes synchronously, so the flag is stored before this returns.
        sp().edit().putBoolean(KEY_AGREE, true).commit();
    }
}
