/*
 * Shows a full-width consent dialog whose explanation text carries two clickable links, each wired
 * to one of the caller's listeners. Agreeing runs the ok callback and then dismisses the dialog.
 * Disagreeing dismisses it and finishes the host Activity. dip2px turns dp into pixels for the
 * corner radii.
 */
package com.example.myapplication.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.myapplication.R;

public class AppDialogUtils extends DialogUtils {
    /**
     * 用户协议、隐私协议弹窗
     *
     * @param mContext
     * @param ssbClick1 用户协议点击事件
     * @param ssbClick2 隐私协议点击事件
     * @param ok        同意回调接口
     */
    public static void guideYinsiDialog(Context mContext,
                                        View.OnClickListener ssbClick1, View.OnClickListener ssbClick2,
                                        View.OnClickListener ok) {
        AlertDialog dialog = getAlertDialog(mContext);
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own content on first show and would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_guide_yinsi);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_explain = window.findViewById(R.id.tv_explain);
        TextView tv_agree = window.findViewById(R.id.tv_agree);
        TextView tv_disagree = window.findViewById(R.id.tv_disagree);

        // Both the agree button and the main container get a 5dp corner radius, converted to
        // pixels by dip2px.
        ShapeUtils.setShapeCorner2Color(tv_agree, mContext.getResources().getColor(R.color.c_main), dip2px(mContext, 5));
        ShapeUtils.setShapeCorner2Color(window.findViewById(R.id.cl_main), mContext.getResources().getColor(R.color.white), dip2px(mContext, 5));

        // The text is built as explain_1, the agreement link, "和", the privacy link and explain_2.
        // Both links take the main color and their own listener.
        TvUtils.create()
                .addSsb(mContext.getString(R.string.user_yinsi_explain_1))

                .addSsbColorClick(mContext.getString(R.string.agreement), mContext.getResources().getColor(R.color.c_main), ssbClick1)
                .addSsb("和")
                .addSsbColorClick(mContext.getString(R.string.yinsi), mContext.getResources().getColor(R.color.c_main), ssbClick2)
                .addSsb(mContext.getString(R.string.user_yinsi_explain_2))
                .showIn(tv_explain);


        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's callback runs while the dialog is still showing, and the dialog is
                // dismissed only after it returns.
                ok.onClick(view);
                dialog.dismiss();
            }
        });
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((Activity) mContext).finish();
            }
        });
    }

    public static int dip2px(Context context, float dpValues) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
        // example, 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14.
        return (int) (dpValues * scale + 0.5f);
    }

}
