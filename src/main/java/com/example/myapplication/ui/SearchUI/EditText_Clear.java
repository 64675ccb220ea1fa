/*
 * Shows a grey 20dp circle as the right compound drawable whenever the field has text, and clears
 * the text when a touch is released over that area. Listening to its own text changes keeps the
 * icon in step, including after the clear itself.
 */
package com.example.myapplication.ui.SearchUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

//搜索框：有文字时右侧显示清除按钮，点它清空
public class EditText_Clear extends EditText implements TextWatcher {
    private final GradientDrawable clear = new GradientDrawable();

    public EditText_Clear(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        clear.setShape(GradientDrawable.OVAL);
        clear.setColor(Color.GRAY);
        // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds
        // rather than intrinsic ones.
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        showClear();
    }

    private void showClear() {
        setCompoundDrawables(null, null, length() > 0 ? clear : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only x is checked: on a 300 px field with no right padding and a 60 px icon, a release
        // at x 240 or more clears.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showClear();
    }
}
