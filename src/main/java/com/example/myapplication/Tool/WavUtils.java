/*
 * Builds a 16-bit PCM WAV header through WaveUtils and puts it in front of a PCM file by reading
 * the whole file into memory and rewriting it.
 */
package com.example.myapplication.Tool;

import android.media.AudioFormat;

import com.example.audiorecorddemo.FileUtils;
import com.example.audiorecorddemo.WaveUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavUtils {

    //16位 PCM 的 WAV 头
    public static byte[] generateWavFileHeader(int len, int rate, int channelConfig, int encoding) {
        // Only CHANNEL_IN_STEREO gives 2 channels; every other config is written as mono.
        short channels = (short) (channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
        try {
            return WaveUtils.makeHeader(len, rate, channels);
        } catch (IOException e) {
            e.printStackTrace();
            // An empty array on failure means writeHeader would prepend nothing.
            return new byte[0];
        }
    }

    //把头写在 PCM 数据前面
    public static void writeHeader(File file, byte[] header) {
        try {
            // The file must be read in full before the stream below truncates it.
            byte[] pcm = FileUtils.fileReadBuf(file.getPath());
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(header);
            fos.write(pcm);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
