/*
 * Debounces clicks per view, and maps a device state code plus an online flag to a display label.
 */
package com.example.myapplication.Tool;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class MyUtils {
    /**
     * Weak keys let views that are no longer referenced be collected instead of staying in this
     * static map.
     */
    private static final Map<View, Long> lastClick = new WeakHashMap<>();

    //同一控件在间隔内再次点击视为无效
    public static boolean isInvalidClick(View view, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClick.get(view);
        // With interval 1000, taps at 0 and 600 ms reject the second without moving the stored
        // time, so a tap at 1100 ms passes again.
        if (last != null && now - last < interval) {
            return true;
        }
        lastClick.put(view, now);
        return false;
    }

    //设备状态显示
    public static String getStringmap(String STATE, int online) {
        if (online != 1) {
            return "离线";
        }
        if ("IDLE1".equals(STATE)) {
            return "在线空闲";
        } else if ("PLAY".equals(STATE)) {
            return "正在广播";
        } else if ("DINGSHI_PLAY".equals(STATE)) {
            return "定时广播";
        } else if ("Guangbo".equals(STATE)) {
            return "实时广播";
        }
        return "在线";
    }
}
