/*
 * Narrows the countdown target to a Button; the behaviour is that of TimeCountUtil.
 */
package com.example.myapplication.Tool;

import android.app.Activity;
import android.widget.Button;

public class TimeCountUtil1 extends TimeCountUtil {

    public TimeCountUtil1(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(activity, millisInFuture, countDownInterval, button);
    }
}
