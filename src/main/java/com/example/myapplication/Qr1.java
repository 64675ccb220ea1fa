/*
 * Reuses the add-device screen for editing. After the parent has set up the views, it fills them
 * from Intent extras, locks the IMEI field and switches the endpoint to EditDev.
 */
package com.example.myapplication;

import android.content.Intent;
import android.os.Bundle;

//修改设备：名称和地址，IMEI 不可改
public class Qr1 extends Qr {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so the views exist before they are filled.
        super.onCreate(savedInstanceState);
        setTitle("编辑设备");
        Intent intent = getIntent();
        tvTitle.setText(intent.getStringExtra("title"));
        etImei.setText(intent.getStringExtra("IMEIname"));
        etImei.setEnabled(false);
        etName.setText(intent.getStringExtra("title"));
        etAddress.setText(intent.getStringExtra("Devicename"));
        tvPosition.setText("经度：" + intent.getStringExtra("Longitude") + "  纬度：" + intent.getStringExtra("Latitude"));
    }

    @Override
    protected String command() {
        return "EditDev";
    }
}
