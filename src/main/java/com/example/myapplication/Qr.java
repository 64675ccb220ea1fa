/*
 * A screen that takes a device's IMEI, name and address and posts them, together with the stored
 * login, to the broadcast server. onClick debounces, checks that all three fields are filled,
 * builds the JSON body, shows a wait dialog the user cannot cancel and runs the request on a
 * worker thread. The worker turns the reply into a Message whose what is 1 on success. The
 * main-thread handler then dismisses the dialog and shows a toast; on success it also posts
 * "devicelist" on EventBus and finishes. A subclass changes the endpoint through command() and
 * prefills the fields after onCreate.
 */
package com.example.myapplication;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.Tool.CustomDialog;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//添加设备：设备二维码上的 IMEI、名称、地址
public class Qr extends AppCompatActivity implements View.OnClickListener {
    /**
     * Protected so the edit subclass can prefill and lock these views once super.onCreate has
     * found them.
     */
    protected EditText etImei, etName, etAddress;
    protected TextView tvTitle, tvPosition;
    private SharedPreferences pref;
    private CustomDialog customDialog;
    private ToastUtils Utils = new ToastUtils();

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, so
     * handleMessage runs on the main thread; customDialog is always set in onClick before the
     * worker that sends here starts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            customDialog.dismiss();
            if (msg.what == 1) {
                Utils.showToast(Qr.this, "保存成功");
                // Any EventBus subscriber for String events receives "devicelist" before this
                // screen closes.
                EventBus.getDefault().post("devicelist");
                finish();
            } else {
                // Each failure path in the worker puts a message string in obj, so obj is set
                // whenever what is not 1.
                Utils.showToast(Qr.this, msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        setTitle("添加设备");
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        tvTitle = findViewById(R.id.tv_title);
        tvPosition = findViewById(R.id.tv_position);
        etImei = findViewById(R.id.et_imei);
        etName = findViewById(R.id.et_name);
        etAddress = findViewById(R.id.et_address);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.ib_navigation_back).setOnClickListener(this);
    }

    //添加用 AddDev，修改（Qr1）用 EditDev
    protected String command() {
        // Appended to the server path, so one request flow serves both the add and the edit
        // screen.
        return "AddDev";
    }

    @Override
    public void onClick(View v) {
        // A second tap on the same view within 1000 ms is dropped, so a double tap on save sends
        // only one request.
        if (MyUtils.isInvalidClick(v, 1000)) {
            return;
        }
        if (v.getId() == R.id.ib_navigation_back) {
            finish();
            return;
        }
        String imei = etImei.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        // Fields are trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            Utils.showToast(this, "请填写设备IMEI、名称和地址");
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("username", pref.getString("editUserName", null));
            obj.accumulate("password", pref.getString("password", null));
            obj.accumulate("Info", pref.getString("Info", null));
            obj.accumulate("IMEI", imei);
            obj.accumulate("Devicename", name);
            obj.accumulate("OtherInfo", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new dialog is made for each save and kept in the field so the handler can dismiss it.
        customDialog = new CustomDialog(this, "正在保存...");
        customDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocks on the network, hence the worker thread; null means Http.request hit
                // an exception or a status other than 200.
                String str = new Http().GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/" + command(), obj);
                // what defaults to 0, so every path that does not set 1 is treated as a failure by
                // the handler.
                Message msg = new Message();
                if (str == null) {
                    msg.obj = "网络异常";
                } else {
                    try {
                        JSONObject result = new JSONObject(str);
                        // getInt throws when "error" is missing or not a number, which ends up in
                        // the JSON parse message below.
                        if (result.getInt("error") == 0) {
                            msg.what = 1;
                        } else {
                            msg.obj = result.optString("errordata", "保存失败");
                        }
                    } catch (JSONException e) {
                        msg.obj = "JSON解析异常";
                    }
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
