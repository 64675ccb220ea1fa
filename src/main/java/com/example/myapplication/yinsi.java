package com.example.myapplication;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

//隐私政策
public class yinsi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitle(R.string.yinsi);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.yinsi_text);
        findViewById(R.id.ib_navigation_back).setOnClickListener(v -> finish());
    }
}
