/*
 * Holds fixed stream dimensions and a default RTMP push URL whose host can be overridden through a
 * system property.
 */
package com.example.myapplication.utils;

public class ConstantUtils {

    //平台固定宽高
    public static final int DEAUFUTWIGHT = 1280;
    public static final int DEAUFUTHEIGHT = 720;


    //默认rtmp推流地址
    public static final String DEAUFUTRTMPURL = "rtmp://" + host("203.0.113.10") + "/live/stream88";

    //代码里的固定服务器地址：设置了系统属性 broadcast.host 时都指向它（测试和本机运行设为 127.0.0.1）
    public static String host(String fixed) {
        return System.getProperty("broadcast.host", fixed);
    }

}
