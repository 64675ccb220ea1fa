/*
 * Runs the second registration step: it takes the phone number from the "username" extra, has the
 * user type a password twice, and submits it to the server's Register endpoint. afterTextChanged
 * caps both fields at 6 characters and sets State only when they are non-empty, at least 6 long
 * and equal; a submit click without State shows a toast instead. The request runs on a new thread,
 * and handler gets the reply, opening MainActivity and finishing when the server answers error 0.
 */
package com.example.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity1 extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * mEtLoginUsername holds the first password entry, as onClick sends its text as the password;
     * et_register_pwd holds the repeat.
     */
    private EditText mEtLoginUsername, et_register_pwd;
    private TextView mBtLoginSubmit;
    private Intent intent;
    /**
     * Phone number from the first step; if the extra is missing it is null and the query gets the
     * text "null".
     */
    private String Inusername;
    private boolean State = false;
    private ToastUtils Utils = new ToastUtils();

    /**
     * what 1 carries a server reply and what 3 means the request returned null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            LogTools.loghua(msg.toString());
            LogTools.loghua("" + msg.obj);
            try {
                switch (msg.what) {
                    case 1:
                        JSONObject jsonResult = null;
                        jsonResult = new JSONObject(msg.obj.toString());
                        int error = jsonResult.getInt("error");
                        // Only error 0 acts; any other value leaves the user on this screen with
                        // no message.
                        if (error == 0) {
                            Utils.showToast(RegisterActivity1.this, "注册成功");
                            Intent in = new Intent(RegisterActivity1.this, MainActivity.class);
                            RegisterActivity1.this.startActivity(in);
                            finish();
                        }
                        break;
                    case 3:
                        Utils.showToast(RegisterActivity1.this, "网络异常");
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
        intent = getIntent();
        Inusername = intent.getStringExtra("username");
        setContentView(R.layout.activity_register1);
        findViewById(R.id.ib_navigation_back).setOnClickListener(this);
        mBtLoginSubmit = findViewById(R.id.bt_register_submit);
        mBtLoginSubmit.setOnClickListener(this);
        mEtLoginUsername = findViewById(R.id.et_register_username);
        mEtLoginUsername.setOnClickListener(this);
        mEtLoginUsername.addTextChangedListener(this);
        et_register_pwd = findViewById(R.id.et_register_pwd_input);
        et_register_pwd.addTextChangedListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_navigation_back:
                finish();
                break;

            case R.id.bt_register_submit:
                if (State) {
                    String username = mEtLoginUsername.getText().toString();
                    // Only the password is Uri.encode'd. The same entry is sent as Password and
                    // Password1, which State guarantees equals the repeat. Example: "abc123" gives
                    // "username=<number>&Password=abc123&Password1=abc123&Other=1&otherusername=0".
                    String getLightJson = "username=" + Inusername + "&Password=" + Uri.encode(username) + "&Password1=" + Uri.encode(username) + "&Other=1&otherusername=0";
                    new Thread(new Runnable() {

                        public void run() {
                            Http hp = new Http();
                            String url = "http://" + ConstantUtils.host("203.0.113.1") + ":8090/BroadCast/Register?";
                            String jsonParent = hp.getJsonParent(getLightJson, url);
                            // A null reply becomes what 3, the network toast.
                            if (jsonParent == null) {
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            } else {
                                android.os.Message msg = new android.os.Message();
                                msg.what = 1;
                                msg.obj = jsonParent;
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                } else {
                    Utils.showToast(RegisterActivity1.this, "请按规则填写密码");
                }
                break;

        }
    }

        @Override
        public void afterTextChanged (Editable editable){
            String username = mEtLoginUsername.getText().toString().trim();
            String pwd = et_register_pwd.getText().toString();
            if (username.length() > 6) {
                // setText fires this watcher again, and that pass finds 6 characters and stops
                // cutting.
                mEtLoginUsername.setText(username.substring(0, 6));
                mEtLoginUsername.setSelection(mEtLoginUsername.getText().toString().length());
            }
            if (pwd.length() > 6) {
                et_register_pwd.setText(pwd.substring(0, 6));
                et_register_pwd.setSelection(et_register_pwd.getText().toString().length());
            }
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                // Example: "abc123" twice sets State; "abc12" fails the length test and "abc123"
                // against "abc124" fails equality. These false branches clear State but leave the
                // button's colours as they were last set.
                if (username.length() >= 6 && pwd.equals(username)) {
                    State = true;
                    mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit);
                    mBtLoginSubmit.setTextColor(getResources().getColor(R.color.white));
                } else
                    State = false;
            } else {
                State = false;
            }
        }

        @Override
        public void beforeTextChanged (CharSequence charSequence,int i, int i1, int i2){

        }

        @Override
        public void onTextChanged (CharSequence charSequence,int i, int i1, int i2){

        }
    }
