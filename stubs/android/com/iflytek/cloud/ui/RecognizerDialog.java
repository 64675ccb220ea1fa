/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech service that can't be
 * had here: dictation needs the cloud, so showing the dialog reports a network error.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * No dialog is shown here; the SDK shows a listening dialog.
     */
    public void show() {
        listener.onError(new SpeechError(ErrorCode.ERROR_NO_NETWORK, "语音听写服务不可用"));
    }
}
