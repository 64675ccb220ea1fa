/*
 * Builds a TextView's text piece by piece. create starts an empty builder, addSsb appends plain
 * text, and addSsbColorClick appends text carrying a coloured, un-underlined click span. showIn
 * puts the result on a TextView and enables taps on the spans.
 */
package com.example.myapplication.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

//拼接普通文字和可点击的彩色文字
public class TvUtils {
    private final SpannableStringBuilder ssb = new SpannableStringBuilder();

    public static TvUtils create() {
        return new TvUtils();
    }

    public TvUtils addSsb(String text) {
        ssb.append(text);
        return this;
    }

    public TvUtils addSsbColorClick(String text, int color, View.OnClickListener listener) {
        // The span covers only this piece: after "Read ", adding "terms" spans 5 to 10.
        // EXCLUSIVE_EXCLUSIVE keeps later appends outside it.
        int start = ssb.length();
        ssb.append(text);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                // ClickableSpan underlines by default; this turns that off.
                ds.setUnderlineText(false);
            }
        }, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public void showIn(TextView textView) {
        textView.setText(ssb);
        // Without LinkMovementMethod, taps never reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
