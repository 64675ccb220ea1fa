/*
 * Start screen: shows its layout, then after a 2000 ms delay decides where to go. If SPNoCleanUtil
 * reports that the terms and privacy have not been accepted, it shows a dialog with three
 * handlers. Two of them open the yonghu and yinsi screens without closing this one. The third
 * saves acceptance, opens MainActivity and finishes. If acceptance is already stored, it goes
 * straight to MainActivity.
 */
package com.example.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.utils.AppDialogUtils;
import com.example.myapplication.utils.SPNoCleanUtil;

public class longoin extends AppCompatActivity {

    private View mai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longoin);
        mai = findViewById(R.id.mai);
        //定时2s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips navigation when the activity is already finishing by the time the delay
                // fires.
                if (isFinishing()) {
                    return;
                }
                if(!SPNoCleanUtil.getIsAgreeYSAndXY()){
                    //跳协议
                    AppDialogUtils.guideYinsiDialog(longoin.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(longoin.this, yonghu.class);
                            startActivity(intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(longoin.this, yinsi.class);
                            startActivity(intent);

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Acceptance is saved before MainActivity starts, so the next launch
                            // skips the dialog.
                            SPNoCleanUtil.saveIsAgreeYSAndXY();
                            startActivity(new Intent(longoin.this, MainActivity.class));
                            finish();

                        }
                    });
                }else {
                    //主页
                    SPNoCleanUtil.saveIsAgreeYSAndXY();
                    startActivity(new Intent(longoin.this, MainActivity.class));
                    finish();
                }

            }
        }, 2000);
    }
}
