/*
 * Replaces a view's background with a solid-colour rounded rectangle; the radius goes to
 * setCornerRadius, which takes pixels.
 */
package com.example.myapplication.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeUtils {

    //圆角纯色背景
    public static void setShapeCorner2Color(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }
}
