/*
 * Launches the longoin activity after the device finishes booting; any other action delivered to
 * this receiver is ignored.
 */
package com.example.myapplication.reveicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.myapplication.longoin;

public class StartBootReceiver extends BroadcastReceiver {
    String ACTION = "android.intent.action.BOOT_COMPLETED";
    String TAG = "StartBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())){
            Intent launchIntent = new Intent(context,longoin.class);
            // Needed because the receiver's Context is not an Activity, and starting an activity
            // from such a context outside a new task throws.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
