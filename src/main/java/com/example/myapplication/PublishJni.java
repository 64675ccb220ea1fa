/*
 * Exposes native RTMP streaming calls: init returns a handle that every other call takes, and stop
 * ends the session for that handle.
 */
package com.example.myapplication;

public final class PublishJni {
    static {
        // Runs once, when the class is first used, before any native method can be called.
        System.loadLibrary("librtmp");
    }

    /**
     *  初始化,传入rtmp 推流url，视频宽高
     */
    public static native long init(String url, int width, int height,int fileprops);
    /**
     * 发送视频数据，需要编码为h264数据格式
     */
    static native int sendVideoData(long instance, byte[] data, int length, long stamp);

    /**
     * 发送sps 和pps数据
     */
    static native int sendSpsAndPps(long instance, byte[] sps, int sps_len, byte[] pps, int pps_len, long stamp);

    /**
     * 发送音频数据
     */
    public static native int sendAacData(long instance, byte[] data, int length, long stamp);

    /**
     * 发送音频aac头信息
     */
    static native int sendAacSpec(long instance, byte[] data, int length);

    /**
     * 停止推流
     */
    public static native int stop(long instance);
}
