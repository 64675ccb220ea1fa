/*
 * Shows an agreement text page. onCreate takes its title and body from titleRes and textRes, so a
 * subclass overrides only those two to show another document. The back button closes the screen.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

//用户协议
public class yonghu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitle(titleRes());
        ((TextView) findViewById(R.id.tv_content)).setText(textRes());
        findViewById(R.id.ib_navigation_back).setOnClickListener(v -> finish());
    }

    protected int titleRes() {
        return R.string.agreement;
    }

    protected int textRes() {
        return R.string.yonghu_text;
    }
}
