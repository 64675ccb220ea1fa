/*
 * Shows the about screen, whose only control is a back button that closes the activity.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.Tool.MyUtils;

public class about extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mIbNavigationBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于");
        mIbNavigationBack = findViewById(R.id.ib_navigation_back);
        mIbNavigationBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Clicks for which MyUtils.isInvalidClick(v, 2000) returns true are dropped, so finish is
        // only reached through that filter.
        if (!MyUtils.isInvalidClick(v, 2000)) {
            switch (v.getId()) {
                case R.id.ib_navigation_back:
                    finish();
                    break;

            }

        }
    }
}
