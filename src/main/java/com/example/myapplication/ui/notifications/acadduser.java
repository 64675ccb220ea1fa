/*
 * Lets the logged-in account list its sub-users and add new ones. The list is fetched from
 * magelist on every resume and after a successful add. The add button needs a name, an 11-digit
 * mobile username and a 6-character password, then calls Register with this account as
 * otherusername. send runs each request on a worker thread and tags the reply with a what code (1
 * list, 2 add, 3 network failure), and the main-thread handler acts on it.
 */
package com.example.myapplication.ui.notifications;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.MyAdapter2;
import com.example.myapplication.R;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//管理员的子用户：添加，列表（长按删除、编辑）
public class acadduser extends AppCompatActivity implements View.OnClickListener {
    /**
     * A shared base URL; each request appends its endpoint name.
     */
    private static final String URL = "http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/";
    private EditText etName, etUsername, etPassword;
    private ListView listView;
    /**
     * Read once in onCreate and copied into every list row.
     */
    private String myusername, pwd;
    private ToastUtils Utils = new ToastUtils();

    /**
     * JSON errors in either reply are caught here and only logged, so a bad reply leaves the
     * screen as it was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            LogTools.loghua(msg.obj + "");
            try {
                switch (msg.what) {
                    case 1:
                        // Expects a "data" array of objects with "name" and "username"; a missing
                        // key aborts the whole rebuild.
                        JSONArray data = new JSONObject(msg.obj.toString()).getJSONArray("data");
                        List<Map<String, Object>> list = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            // Every row gets the same icon, the admin credentials and the
                            // sub-user's username under "Tusername", all passed to MyAdapter2.
                            map.put("image", R.drawable.dev);
                            map.put("title", data.getJSONObject(i).getString("name"));
                            map.put("myusername", myusername);
                            map.put("password", pwd);
                            map.put("Tusername", data.getJSONObject(i).getString("username"));
                            list.add(map);
                        }
                        // A new adapter on each fetch replaces the previous list entirely.
                        listView.setAdapter(new MyAdapter2(acadduser.this, list));
                        break;
                    case 2:
                        if (new JSONObject(msg.obj.toString()).getInt("error") == 0) {
                            Utils.showToast(acadduser.this, "添加成功");
                            etName.setText("");
                            etUsername.setText("");
                            etPassword.setText("");
                            // Fetches again so the new user appears in the list.
                            getUserlist();
                        } else {
                            Utils.showToast(acadduser.this, "添加失败");
                        }
                        break;
                    case 3:
                        Utils.showToast(acadduser.this, "网络异常");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acadduser);
        setTitle("子用户管理");
        SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        myusername = pref.getString("editUserName", null);
        pwd = pref.getString("password", null);
        etName = findViewById(R.id.et_name);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        listView = findViewById(R.id.userlist);
        findViewById(R.id.bt_add).setOnClickListener(this);
        findViewById(R.id.ib_navigation_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen.
        getUserlist();
    }

    private void getUserlist() {
        JSONObject obj = new JSONObject();
        try {
            // A JSON error leaves keys out, but the request is still sent.
            obj.accumulate("username", myusername);
            obj.accumulate("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(1, () -> new Http().GetSingleCabCollect(URL + "magelist", obj));
    }

    //子用户用注册接口建立，otherusername 为管理员
    private void addUser() {
        String password = etPassword.getText().toString().trim();
        String query;
        try {
            // The username goes unencoded because onClick has already checked it is digits; the
            // password and name are URL-encoded, and the password is sent again as Password1.
            query = "username=" + etUsername.getText().toString().trim() + "&Password=" + URLEncoder.encode(password, "UTF-8") + "&Password1=" + URLEncoder.encode(password, "UTF-8")
                    + "&Other=1&otherusername=" + myusername + "&name=" + URLEncoder.encode(etName.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return;
        }
        send(2, () -> new Http().getJsonParent(query, URL + "Register?"));
    }

    /**
     * A null reply from any request becomes what 3, so the handler shows the network error instead
     * of parsing.
     */
    private void send(int what, Supplier<String> request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The supplier runs here, keeping network I/O off the main thread.
                String str = request.get();
                Message msg = new Message();
                msg.what = str == null ? 3 : what;
                msg.obj = str;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the debounce, so it is never dropped.
        if (v.getId() == R.id.ib_navigation_back) {
            finish();
            return;
        }
        if (MyUtils.isInvalidClick(v, 1000)) {
            return;
        }
        // For example, "13812345678" with "123456" passes; a 5- or 7-character password, or a
        // number starting with 12, is rejected.
        if (TextUtils.isEmpty(etName.getText().toString().trim()) || !LogTools.isMobileNo(etUsername.getText().toString().trim())
                || etPassword.getText().toString().trim().length() != 6) {
            Utils.showToast(this, "请填写姓名、11位手机号和6位密码");
            return;
        }
        addUser();
    }
}
