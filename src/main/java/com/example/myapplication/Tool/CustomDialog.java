/*
 * Builds a wait dialog in code: a horizontal row with a spinner and the message text, padded by
 * 16dp. Because it is not cancelable, back presses and outside taps do not close it, so callers
 * must dismiss it themselves.
 */
package com.example.myapplication.Tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

//等待对话框：转圈和提示文字
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp converted to pixels, e.g. 48 px at density 3.0; the same value also separates the
        // text from the spinner.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
    }
}
