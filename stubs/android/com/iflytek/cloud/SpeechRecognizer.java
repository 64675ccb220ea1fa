/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech service that can't be
 * had here: dictation needs the cloud, so listening ends at once with a network error.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * This always fails at once, unlike the SDK, which records and dictates.
     */
    public int startListening(RecognizerListener listener) {
        listener.onError(new SpeechError(ErrorCode.ERROR_NO_NETWORK, "语音听写服务不可用"));
        return ErrorCode.ERROR_NO_NETWORK;
    }
}
