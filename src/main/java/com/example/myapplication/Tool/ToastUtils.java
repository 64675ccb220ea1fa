/*
 * Shows a short toast; instances hold no state, so one per screen is enough.
 */
package com.example.myapplication.Tool;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
