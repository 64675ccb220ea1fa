/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech service that can't be
 * had here: engine start-up callback.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
