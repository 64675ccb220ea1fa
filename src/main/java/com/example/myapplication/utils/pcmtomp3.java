/*
 * JNI entry points into the native "pcmtomp3" library, loaded when the class initialises. init
 * takes sample rates, channels, bitrate and quality; encode takes left and right samples and an
 * output buffer.
 */
package com.example.myapplication.utils;

//PCM 编码为 MP3（LAME）
public class pcmtomp3 {
    static {
        System.loadLibrary("pcmtomp3");
    }

    public static native void init(int inSampleRate, int channels, int outSampleRate, int bitrate, int quality);

    public static native int encode(short[] left, short[] right, int samples, byte[] mp3buf);
}
