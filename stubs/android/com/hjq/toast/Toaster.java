/*
 * Stand-in for the Toaster library (com.hjq.toast), which no registry here serves: shows a
 * Toast whose view is the style's layout with the text in its android:id/message TextView.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class Toaster {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(ToastParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = new Toast(application);
            View view = LayoutInflater.from(application).inflate(params.style.getLayoutId(), null);
            ((TextView) view.findViewById(android.R.id.message)).setText(params.text);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }
}
