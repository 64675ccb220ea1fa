package com.example.myapplication.utils;

/**
 * Fixed platform values shared across the app.
 */
public class ConstantUtils {

    //平台固定宽高
    public static final int DEAUFUTWIGHT = 1280;
    /**
     * Paired with the width to give a 1280 by 720 frame.
     */
    public static final int DEAUFUTHEIGHT = 720;


    //默认rtmp推流地址
    public static final String DEAUFUTRTMPURL = "rtmp://203.0.113.10/live/stream88";

}
