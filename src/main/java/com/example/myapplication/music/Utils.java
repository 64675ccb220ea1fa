/*
 * Formats milliseconds as minutes:seconds, e.g. 125400 gives "02:05"; minutes are not capped at
 * 59.
 */
package com.example.myapplication.music;

public class Utils {

    //毫秒转 mm:ss
    public static String formatTime(int time) {
        int seconds = time / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
