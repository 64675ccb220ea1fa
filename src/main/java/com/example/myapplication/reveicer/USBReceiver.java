/*
 * onReceive is empty, so a delivered broadcast has no effect; mountPath is a public static string
 * that starts empty.
 */
package com.example.myapplication.reveicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class USBReceiver extends BroadcastReceiver {
    private static final String TAG = "USBReceiver";
    public static String mountPath = "";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
