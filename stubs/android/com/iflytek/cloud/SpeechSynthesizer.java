/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech service that can't be
 * had here: offline, it makes 16-bit mono PCM from the text itself, one short tone per
 * character at the SAMPLE_RATE parameter, writes it for synthesizeToUri or plays it for
 * startSpeaking, and reports the callbacks on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final double SECONDS_PER_CHAR = 0.2;
    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    private int sampleRate() {
        String rate = params.get(SpeechConstant.SAMPLE_RATE);
        return rate == null ? 16000 : Integer.parseInt(rate);
    }

    //每个字一段正弦音，音高随字变化
    private byte[] synthesize(String text, int rate) {
        int perChar = (int) (rate * SECONDS_PER_CHAR);
        byte[] pcm = new byte[text.length() * perChar * 2];
        for (int c = 0; c < text.length(); c++) {
            double freq = 200 + text.charAt(c) % 600;
            for (int i = 0; i < perChar; i++) {
                short s = (short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000);
                int at = (c * perChar + i) * 2;
                pcm[at] = (byte) s;
                pcm[at + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }

    private boolean emptyText(String text, SynthesizerListener listener) {
        if (text == null || text.isEmpty()) {
            main.post(() -> listener.onCompleted(new SpeechError(ErrorCode.ERROR_EMPTY_UTTERANCE, "文本为空")));
            return true;
        }
        return false;
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        if (emptyText(text, listener)) {
            return ErrorCode.ERROR_EMPTY_UTTERANCE;
        }
        int rate = sampleRate();
        new Thread(() -> {
            try {
                File file = new File(uri);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                out.write(synthesize(text, rate));
                out.close();
                main.post(() -> listener.onCompleted(null));
            } catch (IOException e) {
                main.post(() -> listener.onCompleted(new SpeechError(ErrorCode.ERROR_NO_NETWORK, e.getMessage())));
            }
        }).start();
        return ErrorCode.SUCCESS;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (emptyText(text, listener)) {
            return ErrorCode.ERROR_EMPTY_UTTERANCE;
        }
        int rate = sampleRate();
        speaking = true;
        new Thread(() -> {
            byte[] pcm = synthesize(text, rate);
            main.post(listener::onSpeakBegin);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STREAM);
            track.play();
            for (int at = 0; speaking && at < pcm.length; at += rate) {
                track.write(pcm, at, Math.min(rate, pcm.length - at));
            }
            track.stop();
            track.release();
            if (speaking) {
                main.post(() -> listener.onCompleted(null));
            }
        }).start();
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        speaking = false;
    }
}
