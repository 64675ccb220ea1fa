/*
 * Wraps a raw PCM file as an 8000 Hz mono WAV file through WaveUtils.Pcm2Wave. Any failure is only
 * logged, so callers get no signal of it.
 */
package com.example.myapplication.Tool;

import com.example.audiorecorddemo.WaveUtils;

//文字广播的合成音频：8000Hz 单声道 16位 PCM
public class PcmToWavUtil {
    private static final int SAMPLE_RATE = 8000;

    public void pcmToWav(String pcmPath, String wavPath) {
        try {
            WaveUtils.Pcm2Wave(wavPath, pcmPath, SAMPLE_RATE, (short) 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
