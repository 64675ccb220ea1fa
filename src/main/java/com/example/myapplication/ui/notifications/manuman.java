/*
 * Lets an admin rename a sub-user and optionally reset its password. onCreate fills the form from
 * the "dusername" and "nameee" extras. onClick validates the input, builds a JSON request and
 * posts it on a worker thread. The main-thread handler turns the reply into a toast and closes the
 * screen only on success. Besides the old and new names, the request carries the logged-in
 * account's password, read from the "UserInfo" preferences.
 */
package com.example.myapplication.ui.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.R;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;

import org.json.JSONException;
import org.json.JSONObject;

//修改子用户的姓名和密码
public class manuman extends AppCompatActivity implements View.OnClickListener {
    private EditText etName, etPassword;
    private String dusername, nameee;
    private ToastUtils Utils = new ToastUtils();

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. msg.obj always holds the toast text, and only what == 1 finishes
     * the activity, since a fresh Message has what 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Utils.showToast(manuman.this, msg.obj.toString());
            if (msg.what == 1) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manuman);
        setTitle("编辑子用户");
        Intent intent = getIntent();
        dusername = intent.getStringExtra("dusername");
        // "nameee" is shown on screen and is also sent unchanged as the request's "name" field, so
        // editing the box never loses the original name.
        nameee = intent.getStringExtra("nameee");
        ((TextView) findViewById(R.id.tv_user)).setText("子用户：" + nameee);
        etName = findViewById(R.id.et_name);
        etName.setText(nameee);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.ib_navigation_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_navigation_back) {
            finish();
            return;
        }
        // This check comes after the back check, so back always works, while repeat taps on save
        // that MyUtils rejects with a 1000 argument are dropped before validation.
        if (MyUtils.isInvalidClick(v, 1000)) {
            return;
        }
        String name = etName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // An empty password passes; a non-empty one must be exactly 6 characters after trimming,
        // so "12345" is refused while "" or "121212" go through. A name of only spaces trims to ""
        // and is refused.
        if (TextUtils.isEmpty(name) || (!password.isEmpty() && password.length() != 6)) {
            Utils.showToast(this, "姓名不能为空，密码为6位");
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("username", dusername);
            obj.accumulate("password", getSharedPreferences("UserInfo", MODE_PRIVATE).getString("password", null));
            obj.accumulate("name", nameee);
            obj.accumulate("newname", name);
            obj.accumulate("newpassword", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The HTTP call runs off the main thread, and its result reaches the UI only through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = new Http().GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Edituser", obj);
                Message msg = new Message();
                // This stays the toast text when no reply comes back (str is null), with what left
                // at 0.
                msg.obj = "网络异常";
                if (str != null) {
                    try {
                        // A reply without an integer "error" field throws and shows the
                        // parse-failure text; "error" equal to 0 is the only success.
                        boolean ok = new JSONObject(str).getInt("error") == 0;
                        msg.what = ok ? 1 : 0;
                        msg.obj = ok ? "修改成功" : "修改失败";
                    } catch (JSONException e) {
                        msg.obj = "JSON解析异常";
                    }
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
