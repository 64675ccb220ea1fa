/*
 * Callbacks RtmpHelper fires from its connecting thread: attempt started, success, or failure with
 * a message.
 */
package com.example.myapplication.utils;

//推流连接状态
public interface OnConntionListener {
    void onConntecting();

    void onConntectSuccess();

    void onConntectFail(String msg);
}
