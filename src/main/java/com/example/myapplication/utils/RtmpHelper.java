/*
 * Pushes live audio to an RTMP server. initLivePush connects on a new thread and reports through
 * OnConntionListener, pushAudioData sends frames stamped relative to the connection, and stop
 * closes the connection. The native handle is shared under the object's lock, with 0 meaning no
 * connection.
 */
package com.example.myapplication.utils;

import com.example.myapplication.PublishJni;

//实时广播推流：连到 RTMP 服务器的 live 应用，流名为用户名
public class RtmpHelper {
    private OnConntionListener listener;
    /**
     * Native publisher handle: 0 before connecting, after a failed connect and after stop, and
     * every push is skipped while it is 0.
     */
    private long rtmp = 0;
    private long startTime;

    public void setOnConntionListener(OnConntionListener listener) {
        this.listener = listener;
    }

    public void initLivePush(String name) {
        String url = ConstantUtils.DEAUFUTRTMPURL.substring(0, ConstantUtils.DEAUFUTRTMPURL.lastIndexOf('/') + 1) + name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener must be set beforehand, and its callbacks run on this worker
                // thread, not the UI thread.
                listener.onConntecting();
                long handle = PublishJni.init(url, ConstantUtils.DEAUFUTWIGHT, ConstantUtils.DEAUFUTHEIGHT, 0);
                // The handle and start time are set together under the lock, so pushAudioData
                // never pairs a new handle with a stale start time.
                synchronized (RtmpHelper.this) {
                    rtmp = handle;
                    startTime = System.currentTimeMillis();
                }
                if (handle == 0) {
                    listener.onConntectFail("连接失败：" + url);
                } else {
                    listener.onConntectSuccess();
                }
            }
        }).start();
    }

    //MP3 帧，时间戳从开始推流算起
    public synchronized void pushAudioData(byte[] data, int len) {
        if (rtmp != 0) {
            PublishJni.sendAacData(rtmp, data, len, System.currentTimeMillis() - startTime);
        }
    }

    public synchronized void stop() {
        if (rtmp != 0) {
            PublishJni.stop(rtmp);
            rtmp = 0;
        }
    }
}
