/*
 * Draws recent audio samples as a green polyline. addData appends to a list capped at 200 values
 * and requests a redraw. onDraw joins neighbouring samples across the view's width, scaled around
 * the vertical middle.
 */
package com.example.myapplication.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

//录音波形：最近的采样点连成折线
public class WaveView extends View {
    private static final int MAX = 200;
    private final List<Short> data = new ArrayList<>();
    private final Paint paint = new Paint();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2);
    }

    public void addData(short value) {
        data.add(value);
        if (data.size() > MAX) {
            // Drops the oldest sample, so after 201 adds the list holds adds 2 to 201.
            data.remove(0);
        }
        // invalidate and onDraw's reads of the list both belong to the UI thread, so addData is
        // meant to be called there.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        // The width always divides into 200 steps, so a list shorter than 200 fills only the left
        // part.
        float step = (float) getWidth() / MAX;
        for (int i = 1; i < data.size(); i++) {
            // A value of 0 maps to the middle and Short.MAX_VALUE to the top; with height 400, a
            // value of 16384 lands near y 100.
            canvas.drawLine((i - 1) * step, mid - data.get(i - 1) * mid / Short.MAX_VALUE,
                    i * step, mid - data.get(i) * mid / Short.MAX_VALUE, paint);
        }
    }
}
