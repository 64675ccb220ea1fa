/*
 * Counts down on a TextView: each tick disables it and shows the seconds left, and finishing
 * restores the text captured at construction and enables it again.
 */
package com.example.myapplication.Tool;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

//倒计时期间按钮不可用并显示剩余秒数，结束后恢复
public class TimeCountUtil extends CountDownTimer {
    private final TextView view;
    private final CharSequence text;

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Rounds up: 59001 ms left shows 60 and 1 ms shows 1, so 0 is never displayed.
        view.setText((millisUntilFinished + 999) / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
