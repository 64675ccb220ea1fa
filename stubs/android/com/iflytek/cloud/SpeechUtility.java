/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech service that can't be
 * had here: registers the app id; there is no cloud to reach.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /**
     * The params are ignored here; the SDK reads the appid from them.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
