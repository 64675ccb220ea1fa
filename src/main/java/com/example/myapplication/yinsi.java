/*
 * Privacy policy screen: yonghu's page with the title and text resources swapped.
 */
package com.example.myapplication;

//隐私政策：页面同用户协议
public class yinsi extends yonghu {

    @Override
    protected int titleRes() {
        return R.string.yinsi;
    }

    @Override
    protected int textRes() {
        return R.string.yinsi_text;
    }
}
