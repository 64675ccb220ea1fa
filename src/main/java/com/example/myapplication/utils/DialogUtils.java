/*
 * Builds AlertDialogs. okAndCancel shows one built from string resource ids and passes each button
 * press to a View.OnClickListener, handing it the pressed button's view.
 */
package com.example.myapplication.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class DialogUtils {

    public static AlertDialog getAlertDialog(Context context) {
        return new AlertDialog.Builder(context).create();
    }

    //确定/取消对话框，按钮点击交给两个监听
    public static void okAndCancel(Activity activity, int titleRes, int msgRes, int okRes, int cancelRes,
                                   View.OnClickListener ok, View.OnClickListener cancel) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setPositiveButton(okRes, (dialog, which) -> ok.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(cancelRes, (dialog, which) -> cancel.onClick(((AlertDialog) dialog).getButton(which)))
                .show();
    }
}
