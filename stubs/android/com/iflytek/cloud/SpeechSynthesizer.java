/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech service that can't be
 * had here: offline, it hands the text on to Debian's espeak-ng (Mandarin voice cmn), brings its
 * 16-bit mono PCM to the SAMPLE_RATE parameter, writes it for synthesizeToUri or plays it for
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
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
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

    /**
     * Every key is stored and true is returned, but only SAMPLE_RATE is read afterwards, so the
     * voice, speed, volume and engine settings that the iFlytek SDK applies have no effect in this
     * stub.
     */
    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    private int sampleRate() {
        String rate = params.get(SpeechConstant.SAMPLE_RATE);
        return rate == null ? 16000 : Integer.parseInt(rate);
    }

    //espeak-ng 写到标准输出的 WAV 头里长度未填：取 44 字节之后的采样，再线性插值到 rate
    private byte[] synthesize(String text, int rate) throws IOException {
        Process process = new ProcessBuilder("espeak-ng", "-v", "cmn", "--stdout", text).start();
        byte[] wav;
        try (InputStream speech = process.getInputStream()) {
            wav = speech.readAllBytes();
        }
        if (wav.length < 44) {
            throw new IOException("espeak-ng gave no speech");
        }
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int from = in.getInt(24);
        int count = (wav.length - 44) / 2;
        int length = (int) ((long) count * rate / from);
        ByteBuffer out = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < length; i++) {
            double at = (double) i * from / rate;
            int j = (int) at;
            short a = in.getShort(44 + j * 2);
            short b = j + 1 < count ? in.getShort(44 + (j + 1) * 2) : a;
            out.putShort((short) Math.round(a + (b - a) * (at - j)));
        }
        return out.array();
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
            byte[] pcm;
            try {
                pcm = synthesize(text, rate);
            } catch (IOException e) {
                main.post(() -> listener.onCompleted(new SpeechError(ErrorCode.ERROR_NO_NETWORK, e.getMessage())));
                return;
            }
            // Only onSpeakBegin and onCompleted are called here; the iFlytek SDK also reports
            // onBufferProgress and onSpeakProgress while it synthesizes and speaks, and this stub
            // never calls them.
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
